/*
 * Runs a silent liveness check and then has a server verify the captured face. onCreate stores the
 * intent extras and the ID card images held by SilentCertUtil, then starts SilentLivenessActivity
 * for a result. onActivityResult folds the result code into success, cancel or error.
 * disposeMessage then either reports a failure or crops the face from the stored liveness image
 * with convertFaceRect. compareMiddleInfo returns the face directly or posts it with the request
 * parameters to url, and certResult turns the reply into the outcome, which reaches the
 * ActivityCall callback as an Intent with success and msg extras, plus facePic on success.
 */
package com.obrilio.silent.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;
import com.obrilio.silent.R;
import com.obrilio.silent.util.ActivityCall;
import com.obrilio.silent.util.AppUtils;
import com.obrilio.silent.util.CertUtil;
import com.obrilio.silent.util.NetWork;
import com.obrilio.silent.util.Person;
import com.obrilio.silent.util.SilentCertUtil;
import com.obrilio.silent.util.SilentResponse;
import com.obrilio.silent.util.SimpleImageStore;

import java.util.HashMap;

/**
 * <p><b>SilentCertActivity</b> 根据认证参数及人像照片去进行网络认证。</p>
 */
public class SilentCertActivity extends AppCompatActivity {
    /**
     * Crop of the liveness image around the face, set in disposeMessage before compareMiddleInfo
     * encodes it to base64 for picFile, pictureFile or facePic.
     */
    public Bitmap face = null; //根据人像截取后人像照片
    /**
     * For replies from any url that does not contain saicMiddleAuthCheck, a code equal to this
     * marks a pass; middle-table replies use SilentResponse.isSuccess instead.
     */
    public static final String SILENT_LIVE_SUCC = "TOPIIMS200";
    public static final int REQUEST_CODE = 0; //静默认证activity跳转requestCode
    private String url = null; //认证类型URL
    private String randomCode = "";  //随机数
    private static final String SFZ_TYPE = "10"; //身份证类型
    private Person person = null; //保存用户认证信息的数据类
    /**
     * onActivityResult folds the child's result code into one of these three values, and any code
     * other than RESULT_OK or RESULT_CANCELED becomes defaultCode.
     */
    private int successCode = Activity.RESULT_OK; //成功标志
    private int cancelCode = -3;//取消标志
    private int defaultCode = -2;//异常标志
    /**
     * Read once when the activity instance is created; every reporting branch checks it for null
     * and sends nothing when it is missing.
     */
    ActivityCall callback = SilentCertUtil.Companion.getInstance().getCallback(); //回调数据
    /**
     * Substrings looked for in url: the first selects the middle-table request and reply format,
     * the second skips the network call and returns only the cropped face.
     */
    String newsaicMiddleAuthCheck = "saicMiddleAuthCheck";
    String onlyGetFacePicture = "onlyGetFacePicture";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 防录屏采集
        if (!AppUtils.isApkInDebug(this)) {
            // Only non-debuggable builds set the flag, so screenshots still work in debug builds.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // All request inputs are captured before the liveness screen opens, since
        // compareMiddleInfo reads them from fields once the result comes back.
        person = (Person) getIntent().getSerializableExtra("person");
        url = getIntent().getStringExtra("url");//Url
        flag = getIntent().getStringExtra("flag");
        realNameRandomId = getIntent().getStringExtra("realNameRandomId");
        busId = getIntent().getStringExtra("busId");
        signPersonId = getIntent().getStringExtra("signPersonId");
        pdfId = getIntent().getStringExtra("pdfId");
        randomCode = getIntent().getStringExtra("randomCode");
        // The ID card images come from the SilentCertUtil singleton rather than the intent, and
        // only the middle-table request sends them.
        frontBase64 = SilentCertUtil.Companion.getInstance().getFrontBase64();
        backBase64 = SilentCertUtil.Companion.getInstance().getBackBase64();
        encryptedPhone = getIntent().getStringExtra("encryptedPhone");
        encrTranFlag = getIntent().getStringExtra("encrTranFlag");
        // The liveness result comes back through onActivityResult; no content view is set here
        // while it waits.
        startActivityForResult(new Intent(this, SilentLivenessActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, as only one child is ever started. Example: RESULT_OK stays
        // successCode, RESULT_CANCELED becomes -3, and any other code, such as 5, becomes -2.
        switch (resultCode) {
            case Activity.RESULT_OK:
                resultCode = successCode;
                break;
            case Activity.RESULT_CANCELED:
                resultCode = cancelCode;
                break;
            default:
                resultCode = defaultCode;
                break;
        }
        // disposeMessage：用于判定回调数据
        disposeMessage(resultCode, data);
    }

    /**
     * Expects the folded code. On success, data must carry result_image_key and result_face_rect
     * as set by SilentLivenessActivity.onSuccess; if either is missing or the stored bitmap is
     * gone, the callback gets a failure and no request is made.
     */
    private void disposeMessage(int resultCode, Intent data) {
        if (resultCode == successCode) {
            if (callback != null) {
                String imageKey = data.getStringExtra("result_image_key");
                Rect faceRect = data.getParcelableExtra("result_face_rect");
                //获取活体人像与人像坐标信息
                if (!TextUtils.isEmpty(imageKey) && faceRect != null) {
                    // The bitmap travels through SimpleImageStore by key, not inside the Intent.
                    // Below, the box is clamped to the image, enlarged about its centre 1.3 times
                    // in width and 2 times in height, moved 40 px up when that stays inside, and
                    // cropped into face; e.g. box (100,100,200,200) in a 480-wide, 640-high image
                    // becomes (85,10,215,210).
                    Bitmap cacheLivenessImage = SimpleImageStore.getInstance().get(imageKey);
                    //获取活体人像信息
                    if (cacheLivenessImage != null) {
                        // faceOffset矫正
                        Rect newFaceRect = convertFaceRect(faceRect, 2.0f, 1.3f, cacheLivenessImage.getHeight(),
                                cacheLivenessImage.getWidth(), 0, -40);
                        // 人脸截取
                        face = Bitmap.createBitmap(cacheLivenessImage, newFaceRect.left, newFaceRect.top,
                                newFaceRect.width(), newFaceRect.height());




                        // The full frame is passed as well, because the middle-table request sends
                        // it as originPic.
                        compareMiddleInfo(cacheLivenessImage);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("success", false);
                        intent.putExtra("msg", "获取人像失败");
                        callback.callBack(intent);
                        finish();
                    }
                } else {
                    // Reached when the SDK reported success without a picture, since onSuccess
                    // leaves out both extras when its picture list is empty.
                    Intent intent = new Intent();
                    intent.putExtra("success", false);
                    intent.putExtra("msg", "获取人像失败");
                    callback.callBack(intent);
                    finish();
                }
            }
        } else if (resultCode == cancelCode) {
            if (callback != null) {
                Intent intent = new Intent();
                intent.putExtra("success", false);
                intent.putExtra("msg", getResources().getString(R.string.txt_error_canceled));
                callback.callBack(intent);
                finish();
            }
        } else {
            if (callback != null) {
                // data may be null on this path; otherwise the message is result_info, which is
                // null when the child did not set it.
                String errorInfo = data == null ? "未知错误" : data.getStringExtra("result_info");
                //使用业务SDK业务数据不通过/网络异常不通过
                {
                    Intent intent = new Intent();
                    intent.putExtra("success", false);
                    intent.putExtra("msg", errorInfo);
                    callback.callBack(intent);
                    finish();
                }
            }
        }
    }

    /**
     * Intent extras read in onCreate; each is added to the request only when non-empty, and
     * extraInfo needs signPersonId, busId and pdfId all present.
     */
    private String realNameRandomId; //认证核身接口获取的随机码数据
    private String busId; // 中间表busId
    private String signPersonId; //中间表签字人信息
    private String pdfId; // 中间表pdfId
    private String flag;
    private String encrTranFlag;
    private String frontBase64;
    private String backBase64;
    private String encryptedPhone;
    /**
     * url must be non-null, since contains is called on it, and person must be non-null on the
     * non-middle-table path. The dialog shown here is dismissed at once for onlyGetFacePicture, or
     * else in the reply handler before certResult runs.
     */
    private void compareMiddleInfo(final Bitmap cacheLivenessImage) {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.show();

        // Both images are encoded before branching because the reply handler later needs
        // faceBase64 for the facePic extra.
        final String faceBase64 = CertUtil.bitmapToBase64(face);
        final String originBase64 = CertUtil.bitmapToBase64(cacheLivenessImage);
        final HashMap<String, String> param = new HashMap<>(7);

        Log.e("------------", url);


        // url 中包含onlyGetFacePicture时，则返回活体人脸
        if (url.contains(onlyGetFacePicture)) {
            progressDialog.dismiss();
            goResult(faceBase64);
        } else {
            // The two request formats use different keys: this one sends randomId, picFile,
            // originPic and the ID card images, while the other sends realNameRandomId and
            // pictureFile and no full frame or card images.
            if (url.contains(newsaicMiddleAuthCheck)) {  //新版中间表认证
                if (!TextUtils.isEmpty(realNameRandomId)) {
                    param.put("randomId", realNameRandomId);
                }
                if (!TextUtils.isEmpty(flag)) {
                    param.put("flag", flag);
                }
                if (!TextUtils.isEmpty(originBase64)) {
                    param.put("originPic", originBase64);//原图片
                }
                // Only the label is logged: the parameters carry the face images and the random id.
                Log.e("SilentCert", "总局认证参数：");

                if (!TextUtils.isEmpty(faceBase64)) {
                    param.put("picFile", faceBase64);
                }
                if (!TextUtils.isEmpty(frontBase64)) {
                    param.put("sfzZm", frontBase64);
                }
                if (!TextUtils.isEmpty(backBase64)) {
                    param.put("sfzFm", backBase64);
                }
            } else {
                //免密接口要增加的参数
                param.put("regorg", "110000");
                // Identity fields are put without checks, while start and end dates are optional
                // and become effDate and expDate.
                param.put("perName", person.getName());
                param.put("certNo", person.getCerNo());
                param.put("certType", person.getCertType());
                String startDate = person.getStartDate();
                String endDate = person.getEndDate();
                if (!TextUtils.isEmpty(startDate)) {
                    param.put("effDate", startDate);
                }
                if (!TextUtils.isEmpty(endDate)) {
                    param.put("expDate", endDate);
                }
                if(!TextUtils.isEmpty(flag)) {
                    param.put("flag", flag);
                }
                if (!TextUtils.isEmpty(realNameRandomId)) {
                    param.put("realNameRandomId", realNameRandomId);
                }
                // Each request also carries the liveness SDK's version string.
                param.put("pictureControlsVersion", SilentLivenessApi.getSdkVersion());
                // Example: signPersonId A, busId B and pdfId C give extraInfo A_B_C_ with a
                // trailing underscore; if any is empty the entry is left out.
                if (!TextUtils.isEmpty(signPersonId) && !TextUtils.isEmpty(busId) && !TextUtils.isEmpty(pdfId)) {
                    //签字人信息
                    param.put("extraInfo", signPersonId + "_" + busId + "_" + pdfId + "_");
                }
                // Only the label is logged: the parameters carry the person's name, ID number and
                // card dates. pictureFile is put even when empty.
                Log.e("SilentCert", "总局认证参数：");

                param.put("pictureFile", faceBase64);
            }
            // NetWork answers through this Handler, created on the calling main thread, so the
            // dialog is dismissed and certResult runs there with the reply message.
            NetWork.getInstance().doVolley(SilentCertActivity.this,
                    url,
                    param,
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(@NonNull Message msg) {
                            try {
                                // Any exception from dismiss is swallowed so the result still
                                // reaches certResult.
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            certResult(msg, faceBase64);
                            return true;
                        }
                    }));
        }
    }


    /**
     * Reports success with the base64 face crop and no server check, and finishes even when
     * callback is null.
     */
    private void goResult(String facePic) {

        if (callback != null) {
            Intent intent = new Intent();
            intent.putExtra("success", true);
            intent.putExtra("facePic", facePic);
            intent.putExtra("msg", "获取成功");
            callback.callBack(intent);
        }
        finish();
    }

    /**
     * @param msg     网络请求后服务器返回的数据
     * @param faceStr 人脸Base64
     */
    private void certResult(@NonNull Message msg, String faceStr) {
        // Only what 1 is parsed; any other what is a failure whose message is the value string, or
        // a network-error text when value is null.
        Bundle data = msg.getData();
        String value = data.getString("value");
        Log.e("SilentCert", "认证结果：" + value);
        String toastMsg = "认证失败";
        boolean isSuccess = false;
        switch (msg.what) {
            default:
                toastMsg = value == null ? "网络异常" : value;
                break;
            // 当what = 1时，解析服务器返回数据
            case 1:
                if (TextUtils.isEmpty(value)) {
                    toastMsg = "认证失败，数据为空";
                } else {
                    try {
                        SilentResponse silentResponse = new Gson().fromJson(value, SilentResponse.class);
                        //新版中间表认证接口返回值
                        if (url.contains(newsaicMiddleAuthCheck)) {
                            if (silentResponse.isSuccess()) {
                                toastMsg = "认证成功";
                                isSuccess = true;
                            } else {
                                toastMsg = "认证失败";
                                // The server's own message replaces the generic failure text when
                                // present.
                                if (!TextUtils.isEmpty(silentResponse.getMsg())) {
                                    toastMsg = silentResponse.getMsg();
                                }
                            }
                        }
                        //免密接口和中间表接口返回值
                        else {
                            if (TextUtils.equals(silentResponse.getCode(), SILENT_LIVE_SUCC)) {
                                toastMsg = "认证成功";
                                isSuccess = true;
                            } else {
                                toastMsg = "认证失败";
                                if (!TextUtils.isEmpty(silentResponse.getMsg())) {
                                    toastMsg = silentResponse.getMsg();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A JSON parse error, or a null result from Gson that fails on the next
                        // call, ends up here as a data-error failure.
                        e.printStackTrace();
                        toastMsg = "认证失败，数据异常";
                    }
                }
                break;
        }

        if (callback != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("success", isSuccess);
            // facePic is sent only after the server accepted the face.
            if (isSuccess) {
                resultIntent.putExtra("facePic", faceStr);
            }
            resultIntent.putExtra("msg", toastMsg);
            callback.callBack(resultIntent);
        }
        // Finishes on every reply, whether or not a callback was set.
        finish();
    }

    /**
     * When both rates equal this, convertFaceRect only shifts the clamped box and does not scale
     * it.
     */
    private static final float NO_SCALE = 1.0f; //人脸截取比例1.0无偏移
    /**
     * Returns srcRect unchanged when it is null or either rate is negative. Otherwise it clamps
     * the box to the image, scales it about its centre, clamps again, and applies the offset only
     * when the shifted box stays fully inside; a shift that would leave the image is dropped, not
     * trimmed.
     */
    private Rect convertFaceRect(Rect srcRect, float xRate,
                                float yRate, int originHeight, int originWidth, int xOffset, int yOffset) {
        if (srcRect == null || xRate < 0f || yRate < 0f) {
            return srcRect;
        }

        int x = srcRect.left < 0 ? 0 : srcRect.left;
        int y = srcRect.top < 0 ? 0 : srcRect.top;
        int xEndPos = srcRect.right > originWidth ? originWidth : srcRect.right;
        int yEndPos = srcRect.bottom > originHeight ? originHeight : srcRect.bottom;

        if (Float.compare(NO_SCALE, xRate) == 0
                && Float.compare(NO_SCALE, yRate) == 0) {
            // 偏移后仍在图片范围内才应用偏移
            if (xEndPos + xOffset <= originWidth && x + xOffset >= 0
                    && yEndPos + yOffset <= originHeight && y + yOffset >= 0) {
                return new Rect(x + xOffset, y + yOffset, xEndPos + xOffset, yEndPos + yOffset);
            }
            return new Rect(x, y, xEndPos, yEndPos);
        }

        // Integer halving drops the odd pixel when finding the centre: w 101 puts centerX at x +
        // 50.
        int w = xEndPos - x;
        int h = yEndPos - y;
        // 中心点坐标
        int centerX = x + w / 2;
        int centerY = y + h / 2;
        // 宽度按yRate、高度按xRate缩放
        int left = (int) (centerX - w * yRate / 2);
        int right = (int) (centerX + w * yRate / 2);
        int top = (int) (centerY - h * xRate / 2);
        int bottom = (int) (centerY + h * xRate / 2);
        // The float edges are truncated by the cast and then clamped; e.g. centre 150 with w 100
        // and yRate 1.3 gives left 85 and right 215.
        Rect rect = new Rect(left < 0 ? 0 : left, top < 0 ? 0 : top,
                right > originWidth ? originWidth : right, bottom > originHeight ? originHeight : bottom);
        // The fit test and the shifted result use the unclamped top and bottom, but the test still
        // keeps the shifted box inside the image. Example: top 50 and bottom 250 with yOffset -40
        // pass and give 10 to 210, while top 30 fails and the unshifted box is returned.
        if (rect.right + xOffset <= originWidth
                && rect.left + xOffset >= 0
                && bottom + yOffset <= originHeight
                && top + yOffset >= 0) {
            return new Rect(rect.left + xOffset, top + yOffset, rect.right + xOffset, bottom + yOffset);
        }

        return rect;
    }
}

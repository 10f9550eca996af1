/*
 * Shows a PDF from external storage in the sydanor reader and signs it with a certificate held by
 * the hnxaca client SDK. Tapping the sign button first gets a signature image, drawn in
 * HandWriteActivity or made by SignUtils, then asks the SDK for the certificate. The certificate
 * callback computes a digest for a signature field, placed either by keyword or by fixed
 * coordinates, and the signing callback writes the signed value into that field. The fields
 * signPicName, fieldName and dateString carry state between these asynchronous steps, so each step
 * must finish before the next starts. Success, failure and cancel go back to the caller as result
 * codes 999, 998 and 997, and the screen then closes.
 */
package com.fentador.qcdzhapp.old;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hnxaca.hnxacasdk.ClientSDKBase;
import com.hnxaca.hnxacasdk.ClientSDKFactory;
import com.hnxaca.hnxacasdk.enums.SoftKeySuppliers;
import com.hnxaca.hnxacasdk.interfaces.ClientCertOperateCallback;
import com.hnxaca.hnxacasdk.interfaces.ClientCertSignCallback;
import com.sydanor.pdf.SPReaderViews;
import com.sydanor.pdf.core.SPBoxEnum;
import com.sydanor.pdf.core.SPDocument;
import com.sydanor.pdf.viewer.SPView;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.Constant;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.pdfsign.view.HandWriteActivity;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机新安证书签章 电子签章
 */
public class MobileSignAty extends BaseActivity implements View.OnClickListener, ClientCertOperateCallback, ClientCertSignCallback {

    /**
     * 接口成功结果码
     */
    private static final String SUCCESS_CODE = "0";

    /**
     * Request code for HandWriteActivity; onActivityResult ignores results that carry any other
     * request code.
     */
    private static final int HAND_REQUEST_CODE = 888;
    /**
     * Result code that onActivityResult treats as a failed image save; it shows a toast and leaves
     * the screen open.
     */
    private static final int SAVE_FAILED = 1;

    /**
     * Passed unchanged to getCertNoPage; nothing in this class assigns it again.
     */
    private int signType = 2;       //获取证书的操作类型
    private String pdfName;         //源pdf名字
    private String token;
    private String userId;          //申请人ID
    private String userName;        //申请人姓名
    private String mBusinessNo;     //业务编码
    private String busiType;        //业务类型
    private String hztzs;
    /**
     * The intent value is replaced by startSign or onActivityResult before any digest is computed,
     * so the image that gets used is always the one obtained at click time.
     */
    private String signPicName;        //签名图片
    private String signModel;       //签章类型
    /**
     * Taken as 1-based: the reader calls receive pageIndex - 1, while the caller gets the original
     * value back.
     */
    private int pageIndex;          //签章页
    private boolean oneXinan;       //是否执行一户一证
    private boolean handWrite;      //是否手写签名
    private boolean useNewXinAn;    //是否使用新的一户一证接口
    /**
     * Read from the signOneToMore preference, but initView clears it for the hztzs flow and for
     * busiType "08".
     */
    private boolean oneToMorePlace;          //是否按关键字定位签章

    /**
     * Only x0 and y0 are parsed to place the seal; x1 and y1 are just returned to the caller
     * unchanged.
     */
    private String signPositionx0;  //印章位置
    private String signPositiony0;
    private String signPositionx1;
    private String signPositiony1;
    /**
     * closeDialog and onKeyDown check it for null before use.
     */
    private LoadingDialog dialog;

    /**
     * Created in initView only when the PDF opens, and stays null otherwise.
     */
    private ClientSDKBase sdkInstance;   //新安接口
    private SPDocument mDoc;
    private SPReaderViews mReaderView;
    private SPView mView;
    Button signButton;


    private String certUser;
    private String baseId;
    private String baseName;

    //签名时间
    private String dateString;
    //签章域名
    private String fieldName;

    /**
     * Reads the intent extras, opens the PDF from the zsgs folder on external storage, creates the
     * SDK instance and lays the sign button over the reader.
     */
    @Override
    protected void initView() {

        Intent eIntent = getIntent();
        pdfName = eIntent.getStringExtra("pdfName");
        userId = eIntent.getStringExtra("userId");
        userName = eIntent.getStringExtra("userName");
        mBusinessNo = eIntent.getStringExtra("busiId");
        busiType = eIntent.getStringExtra("busiType");
        hztzs = eIntent.getStringExtra("hztzs");
        signModel = eIntent.getStringExtra("signModel");
        signPicName = eIntent.getStringExtra("signPicName");
        pageIndex = eIntent.getIntExtra("pageIndex", 0);
        signPositionx0 = eIntent.getStringExtra("x0");
        signPositiony0 = eIntent.getStringExtra("y0");
        signPositionx1 = eIntent.getStringExtra("x1");
        signPositiony1 = eIntent.getStringExtra("y1");
        baseId = eIntent.getStringExtra("baseId");
        baseName = eIntent.getStringExtra("baseName");

        if (!"".equals(token) && "hztzs".equals(hztzs)) {
            token = eIntent.getStringExtra("token");
        }

        // Creating the folder does not create the PDF, so a missing file still makes open return
        // nonzero.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/zsgs");
        if (!file.exists()) {
            file.mkdirs();
        }
        LogUtil.e("获取的位置：" + file.getAbsolutePath() + "/" + pdfName);

        //是否走一户一证签名接口
        oneXinan = SystemUtil.getSharedBoolean("one_xinAn", false);
        mDoc = new SPDocument();
        long ret = mDoc.open(file.getAbsolutePath() + "/" + pdfName);
        // Zero means the document opened; any other value shows a text message and leaves
        // sdkInstance null.
        if (ret == 0) {
            mReaderView = new SPReaderViews(this, mDoc);
            mReaderView.mToolbarVisible = false;

            //SPView是个控件，全加上去就可以了
            mView = mReaderView.showDocument();//必须调这个函数，才能配置签章信息
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(mReaderView, param);
            mView.goToPage(0);

            useNewXinAn = SystemUtil.getSharedBoolean("newXinAn", false);
            oneToMorePlace = SystemUtil.getSharedBoolean("signOneToMore", false);
            handWrite = SystemUtil.getSharedBoolean("handWrite", false);

            // The preference holds a user id; yet is true only when it is non-empty and equal to
            // the current userId.
            String xinAnYet = SystemUtil.getSharedString("xinAn_yet");
            boolean yet = false;
            if (!TextUtils.isEmpty(xinAnYet) && TextUtils.equals(xinAnYet, userId)) {
                yet = true;
            }

            //初始化SDK实例：一户一证且当前用户尚未记录时使用设备号，否则使用申请人ID
            if (oneXinan && !yet) {

                // The device id becomes the SDK identity in place of the applicant id.
                String mDeviceID = BaseUtil.getInstance().getDeviceId();
                sdkInstance = ClientSDKFactory.INSTANCE.createClientSDKInstance(this,
                        Constant.AX_APPKEY, mDeviceID, SoftKeySuppliers.ZY);
            } else {
                sdkInstance = ClientSDKFactory.INSTANCE.createClientSDKInstance(this,
                        Constant.AX_APPKEY, userId, SoftKeySuppliers.ZY);
            }

        } else {
            TextView tip = new TextView(this);
            tip.setText("Document open failed.");
            ViewGroup.LayoutParams tipParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(tip, tipParam);
            tip.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }


        //签名按钮
        signButton = new Button(this);
        signButton.setText("签名");
        signButton.setOnClickListener(this);
        // Hiding the button when no SDK exists keeps onClick from ever reaching startSignImpl with
        // a null sdkInstance.
        if (sdkInstance == null) {
            signButton.setVisibility(View.GONE);
        }

        // A separate content view stacked over the reader, so the button floats at the bottom
        // without changing the reader layout.
        LinearLayout mainLayout = new LinearLayout(this);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.BOTTOM;

        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(mainParams);
        signButton.setLayoutParams(buttonParams);
        mainLayout.addView(signButton);

        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addContentView(mainLayout, layoutParam);

        //单页固定模式
        if (hztzs != null || TextUtils.equals(busiType, "08")) {
            // Runs after the shared preference was read above, so the hztzs flow and busiType
            // "08" always use fixed coordinates.
            oneToMorePlace = false;
        }
    }

    @Override
    protected int setViewId() {
        return R.layout.mobile_sign;
    }


    @Override
    public void onClick(View v) {
        startSign();
    }

    /**
     * 开始签名
     */
    private void startSign() {

        // Both preferences must be set to use a hand-drawn image; otherwise the image is produced
        // from the server URL, user id and name.
        if (handWrite && useNewXinAn) {
            startActivityForResult(new Intent(this, HandWriteActivity.class), HAND_REQUEST_CODE);
        } else {

            //获取签名图片的路径
            SignUtils.getInstance(this).createSignPic(SystemUtil.getSharedString("serverUrl"),
                    Constant.SDPATH, userId, userName, new MessageCallback<String, String>() {
                        @Override
                        public void success(String picName) {
                            // A null name counts as failure: signing does not start and the screen
                            // stays open.
                            if (picName != null) {
                                signPicName = picName;
                                startSignImpl();
                            } else {
                                ToastUtil.getInstance().showMsg("获取签名文件失败");
                            }
                        }

                        @Override
                        public void fail(String e) {
                            ToastUtil.getInstance().showMsg("获取签名文件失败");
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // RESULT_OK reads the picName extra and starts signing; any other code, including a plain
        // back press in HandWriteActivity, only shows a toast.
        if (requestCode == HAND_REQUEST_CODE) {
            switch (resultCode) {
                case RESULT_OK:
                    signPicName = data.getStringExtra("picName");
                    startSignImpl();
                    break;
                case SAVE_FAILED:
                    ToastUtil.getInstance().showMsg("生成图片失败");
                    break;
                default:
                    ToastUtil.getInstance().showMsg("操作取消");
                    break;
            }
        }
    }

    /**
     * 签名过程，先获取证书
     */
    private void startSignImpl() {
        // The certificate comes back through the five-argument resultCallback, because this
        // activity is the ClientCertOperateCallback.
        sdkInstance.getCertNoPage(userId, signType, this);
    }


    /**
     * 证书返回结果
     *
     * @param api          接口标识
     * @param requestData  事物标识
     * @param resultCode   结果码，0为成功
     * @param message      结果描述
     * @param result       返回的证书（base64）
     */
    @Override
    public void resultCallback(String api, String requestData, String resultCode, String message, String result) {
        LogUtil.e("接口标识: " + api + "，事物标识：" + requestData + "，结果码：" + resultCode + "，结果描述：" + message + "，结果：" + result);

        // A nonzero code only shows the SDK message; no result is set and the screen stays open
        // for another try.
        if (!SUCCESS_CODE.equals(resultCode)) {
            ToastUtil.getInstance().showMsg(message);
        } else {

            //获取证书信息
            String certInfo = sdkInstance.getCertInfo(result, 15);              //证书项为 15
            //证书明文
            byte[] bCert = Base64.decode(result, Base64.DEFAULT);

            // If the reader JSON cannot be parsed, digest stays null and fieldName keeps its
            // previous value, and both are still used in the signing step.
            String digest = null;
            String documentDigestByTextAndImage;
            // Repeats the single-page checks, matching "hztzs" case-insensitively here, while initView
            // forces fixed mode for any non-null hztzs.
            if ((oneToMorePlace) && !"08".equals(busiType) && (hztzs == null || !"hztzs".equalsIgnoreCase(hztzs))) {

                String keyWord;
                // The keyword is two leading characters plus the last eight characters of the id,
                // padded with underscores. For userId "12345" and certInfo starting "AB": useId is
                // "________12345", length 13, substring(5, 13) gives "___12345", and the keyword
                // is "AB___12345".
                if (baseId.equalsIgnoreCase(userId)) {
                    String useId = "________" + userId;
                    int length = useId.length();
                    // Appending "__" keeps substring(0, 2) valid when the text is shorter than two
                    // characters, and the eight leading underscores keep length - 8 from going
                    // negative.
                    keyWord = (certInfo + "__").substring(0, 2) + useId.substring(length - 8, length);
                } else {
                    String useId = "________" + baseId;
                    int length = useId.length();
                    keyWord = (baseName + "__").substring(0, 2) + useId.substring(length - 8, length);
                }
                LogUtil.e("关键字：" + keyWord);

                // Same folder that was passed to SignUtils when the image was created.
                String signPath = Constant.SDPATH + "/" + signPicName;
                //根据关键字定位签章位置
                documentDigestByTextAndImage = mReaderView.getDocumentDigestByTextAndImage(bCert, certInfo, keyWord,
                        false, false, 60, 40, signPath);
                try {
                    // The reader answers with JSON whose digest is signed next and whose fieldname
                    // is kept for signDocument in the signing callback.
                    JSONObject json = new JSONObject(documentDigestByTextAndImage);
                    digest = json.optString("digest");
                    fieldName = json.optString("fieldname");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //获取当前时间（年月日时分秒）
                Date nowTime = new Date();
                // The timestamp is stored in dateString so the signing callback can check that its
                // requestData matches this request.
                SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
                dateString = time.format(nowTime);
                //获取签名内容
                getSignInfo(dateString, digest);
            } else {
                ////////////////////////////////  印章位置  /////////////////////////////////////////
                //获取此pdf页的高
                float pageHeight = mDoc.getPageBounds(pageIndex - 1, SPBoxEnum.MEDIA).height();


                //最后传入的印章尺寸
                float[] jzValue = new float[4];
                //印章左上角布置
                float lY = pageHeight - Float.parseFloat(signPositiony0) + 19;
                // The rectangle is shifted from the given point by fixed offsets. For a page
                // height of 842, y0 700 and x0 300: lY = 842 - 700 + 19 = 161, so jzValue is {222,
                // 81, 342, 161}, a box 120 wide and 80 high.
                jzValue[0] = Float.parseFloat(signPositionx0) - 78;
                jzValue[1] = lY - 80;
                //右下角布置
                jzValue[2] = jzValue[0] + 120;      //x1坐标
                jzValue[3] = lY;

                String signPath = Constant.SDPATH + "/" + signPicName;
                // Returns the same JSON shape as the keyword branch, with digest and fieldname.
                String jzResult = mReaderView.getDocumentDigest(signPath, bCert, certInfo, pageIndex - 1, jzValue);

                try {
                    JSONObject jsonObject = new JSONObject(jzResult);
                    digest = jsonObject.optString("digest");
                    fieldName = jsonObject.optString("fieldname");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //获取当前时间（年月日时分秒）
                Date nowTime = new Date();
                SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
                dateString = time.format(nowTime);
                //获取签名内容
                getSignInfo(dateString, digest);
            }
        }
    }

    /**
     * 签名
     *
     * @param timestamp 签名时间，yyyyMMddHHmmss格式
     * @param digest    pdf中的摘要
     */
    private void getSignInfo(String timestamp, String digest) {
        // The signed digest comes back through the seven-argument resultCallback, because this
        // activity is the ClientCertSignCallback.
        sdkInstance.signDataWithPage(timestamp, digest, this);
    }

    @Override
    protected void onDestroy() {
        // sdkInstance is null when the document failed to open, so release is skipped then.
        super.onDestroy();
        if (sdkInstance != null) {
            sdkInstance.release();
        }
    }

    /**
     * 签名返回结果
     *
     * @param api          接口标识
     * @param requestData  签名时间
     * @param errorCode    错误码，0为成功
     * @param errorMsg     错误信息
     * @param signAlg      签名算法
     * @param result       签名结果
     * @param signCert     签名证书
     */
    @Override
    public void resultCallback(String api, String requestData, String errorCode, String errorMsg, String signAlg, String result, String signCert) {

        // Any nonzero code ends with result 998 and the SDK message in the msg extra.
        if (SUCCESS_CODE.equals(errorCode)) {
            // requestData must equal the timestamp stored when the digest was requested; a
            // mismatch fails with 998 and the signature is not written.
            if (requestData.equals(dateString)) {
                byte[] signInfo = Base64.decode(result, Base64.DEFAULT);

                // Writes the decoded signature into the field named by the digest step, so
                // fieldName must come from that same request.
                mReaderView.signDocument(fieldName, signInfo);

                // Echoes the inputs back to the caller with result code 999, then closes.
                Intent itSign = new Intent();
                itSign.putExtra("pdfName", pdfName);
                itSign.putExtra("busiId", mBusinessNo);
                itSign.putExtra("busiType", busiType);
                itSign.putExtra("userId", userId);
                itSign.putExtra("hztzs", hztzs);
                itSign.putExtra("signModel", signModel);
                itSign.putExtra("pageIndex", pageIndex);
                itSign.putExtra("x0", signPositionx0);
                itSign.putExtra("y0", signPositiony0);
                itSign.putExtra("x1", signPositionx1);
                itSign.putExtra("y1", signPositiony1);
                if (!"".equals(token) && "hztzs".equals(hztzs))
                    itSign.putExtra("token", token);
                setResult(999, itSign);
                finish();
            } else {
                signFail("签名失败：签名时间异常");
            }
        } else {
            signFail("签名失败：" + errorMsg);
        }
    }

    /**
     * 提示信息并关闭页面
     *
     * @param msg
     */
    private void sendMessageToClient(String msg) {
        // Shows the toast only for a non-null message, and closes the screen in every case.
        closeDialog();
        if (msg != null) {
            ToastUtil.getInstance().showMsg(msg);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels with 997 only while no loading dialog is showing; otherwise the default key
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dialog == null || !dialog.isShowing()) {
                signCancel();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void closeDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 签名失败
     *
     * @param msg
     */
    private void signFail(String msg) {
        // The caller gets 998 with the reason in the msg extra.
        closeDialog();
        Intent itFail = new Intent();
        itFail.putExtra("msg", msg);
        setResult(998, itFail);
        finish();
    }

    /**
     * 签名取消
     */
    private void signCancel() {
        // The caller gets 997 with no data.
        closeDialog();
        setResult(997);
        finish();
    }

    /**
     * 签名成功
     *
     * @param spResult
     */
    private void signSuc(String spResult) {
        // Decodes a Base64 signature and does the same field write and 999 result as the success
        // path of the signing callback.
        closeDialog();
        byte[] signInfo = Base64.decode(spResult, Base64.DEFAULT);
        mReaderView.signDocument(fieldName, signInfo);
        Intent itSign = new Intent();
        itSign.putExtra("pdfName", pdfName);
        itSign.putExtra("busiId", mBusinessNo);
        itSign.putExtra("busiType", busiType);
        itSign.putExtra("userId", userId);
        itSign.putExtra("hztzs", hztzs);
        itSign.putExtra("signModel", signModel);
        itSign.putExtra("pageIndex", pageIndex);
        itSign.putExtra("x0", signPositionx0);
        itSign.putExtra("y0", signPositiony0);
        itSign.putExtra("x1", signPositionx1);
        itSign.putExtra("y1", signPositiony1);
        if (!"".equals(token) && "hztzs".equals(hztzs))
            itSign.putExtra("token", token);
        setResult(999, itSign);
        finish();
    }
}

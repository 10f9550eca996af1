/*
 * Collects front and back images of an identity document from the camera screen or the gallery,
 * then hands them on in one of three ways chosen by the "flag" extra. "webView" uploads the image
 * files along with the passed map. "ocr" sends both images as Base64 for recognition and returns
 * their paths once the recognised name and number match the expected person, unless the shared
 * "cert_test" switch is on. Any other flag posts both images as Base64 to the CER_DISCERN
 * endpoint. Each ImageView's tag holds its image's local path: onActivityResult sets it and
 * submission reads it, then clears it.
 */
package com.fentador.qcdzhapp.web.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nanchen.compresshelper.CompressHelper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.DiscernResultBean;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.OcrUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.utils.view.GetIDCardActivity;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.fentador.qcdzhapp.weigt.SelectorPop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The layout comes from setViewId and the views are bound by ButterKnife. The outcome reaches the
 * caller only through setResult: RESULT_OK for the upload and OCR paths, 10 or 9 for the discern
 * path, and 8 for cancel.
 */
public class IDCardUploadActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.view)
    View view;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    /**
     * Front image; a non-null tag means a front photo is ready and holds its file path.
     */
    @BindView(R.id.iv1)
    ImageView iv1;
    /**
     * Back image; its tag works the same way as iv1's tag.
     */
    @BindView(R.id.iv2)
    ImageView iv2;

    /**
     * Gallery request code for the front side (99). FCHOOSE is 199 for the back side; both differ
     * from the camera request code 59, so onActivityResult can tell the three sources apart.
     */
    private static final int ZCHOOSE = 99;
    private static final int FCHOOSE = ZCHOOSE + 100;

    /**
     * Starts as the "uploading" dialog; goToOCR replaces it with a "recognising" dialog, and
     * closeDialog dismisses whichever one is current.
     */
    private LoadingDialog dialog;
    /**
     * uuid, zzlx and busiId are read from the intent only when no flag is given; disCernUploadInfo
     * sends them as request fields.
     */
    private String uuid;
    private String zzlx;
    private String busiId;
    /**
     * Selects the submit path: "webView", "ocr", or empty for the discern upload.
     */
    private String flag;
    private String areaCode;
    private String phone;
    private String name;
    private String cerNo;
    /**
     * Form fields for the webView upload; its "uploadUrl" entry supplies the path appended to the
     * server address.
     */
    private HashMap<String, String> map;
    @Override
    protected void initView() {
        Intent intent = getIntent();
        areaCode=intent.getStringExtra("areaCode");
        // Falls back to the configured default area when the caller passes none; the OCR and
        // discern requests both use it.
        if(areaCode==null){
            areaCode= Config.AREA;
        }
        dialog = new LoadingDialog(this, "文件上传中...");
        // The tip reads the zzlx extra directly, because the zzlx field has not been set yet; in
        // ocr mode the tip is overwritten below.
        if (TextUtils.equals("1", intent.getStringExtra("zzlx"))) {
            tvTip.setText("拍摄上传您的二代身份证");
        } else {
            tvTip.setText("拍摄上传您的有效证件");
        }
        flag = intent.getStringExtra("flag");
        // With any non-empty flag these three fields stay null.
        if (TextUtils.isEmpty(flag)) {
            zzlx = intent.getStringExtra("zzlx");
            uuid = intent.getStringExtra("uuid");
            busiId = intent.getStringExtra("busiId");
        }
        if (TextUtils.equals("webView", flag)) {
            map = (HashMap<String, String>) intent.getSerializableExtra("map");
            // The webView path cannot build its URL without the map, so the screen reports lost
            // data and closes.
            if (map == null) {
                ToastUtil.getInstance().showMsg("上传失败，数据丢失");
                finish();
            }
        }
        if (TextUtils.equals("ocr",flag)) {
            name = intent.getStringExtra("name");
            cerNo = intent.getStringExtra("cerNo");
            // ocr mode always treats the document as type "1"; this value is passed on to the
            // camera screen.
            zzlx="1";
            phone=intent.getStringExtra("phone");
            // Each text piece is paired with the colour at the same index, so only the person's
            // name is shown in blue.
            SpannableStringBuilder tip = BaseUtil.getInstance().setTextDifferent(this, new String[]{"请上传", name, "的证件信息"}, new int[]{R.color.black, R.color.blue, R.color.black});
            tvTip.setText(tip);
        }
        if (TextUtils.equals("ocr", flag)) {
            tvTitle.setText("证件选择");
        } else {
            tvTitle.setText("证件上传");
        }
    }

    @OnClick({R.id.iv_back, R.id.btn_submit, R.id.iv1, R.id.iv2})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                identifyCancel();
                break;
            case R.id.btn_submit:
                // Both sides must have a stored path before anything is sent; a tag is set only
                // when a photo or a gallery pick has arrived.
                if (iv1.getTag() == null) {
                    ToastUtil.getInstance().showMsg("请先拍摄完再上传");
                    return;
                }
                if (iv2.getTag() == null) {
                    ToastUtil.getInstance().showMsg("请先拍摄完再上传");
                    return;
                }
                if (TextUtils.equals("webView", flag)) {
                    upload();
                } else if (TextUtils.equals("ocr", flag)) {
                    //ocr识别
                    goToOCR();
                } else {
                    disCernUploadInfo();
                }
                break;
            case R.id.iv1:
                showChoose(0);
                break;
            case R.id.iv2:
                showChoose(1);
                break;
        }
    }

    /**
     * Clears both tags right after reading them. After a failure the images reset to placeholders,
     * so both sides must be captured again before the next submit.
     */
    private void goToOCR() {
        File frontFile = new File((String) iv1.getTag());
        iv1.setTag(null);
        File backFile = new File((String) iv2.getTag());
        iv2.setTag(null);
        LogUtil.e("第一张压缩前值："+frontFile.length());
        // Files over the shared "max_image_size" (default 1024*600 = 614400 bytes) are
        // recompressed to at most 720 px high at quality 100. Later steps use the compressed copy
        // returned by compressToFile; a 500000-byte file is sent unchanged.
        if (frontFile.length() > SystemUtil.getSharedInt("max_image_size", 1024 * 600)) {
            frontFile = new CompressHelper.Builder(this)
                    .setMaxHeight(720.0f)
                    .setQuality(100)
                    .build()
                    .compressToFile(frontFile);
            LogUtil.e("第一张压缩后值："+frontFile.length());
        }
        LogUtil.e("第二张压缩前值："+backFile.length());
        if(backFile.length()>SystemUtil.getSharedInt("max_image_size", 1024 * 600)){
            backFile = new CompressHelper.Builder(this)
                    .setMaxHeight(720.0f)
                    .setQuality(100)
                    .build()
                    .compressToFile(backFile);
            LogUtil.e("第二张压缩后值："+backFile.length());
        }
        String frontBase64 = AppUtils.getInstance().imageToBase64(frontFile.getAbsolutePath());
        String backBase64 = AppUtils.getInstance().imageToBase64(backFile.getAbsolutePath());
        // A fresh dialog is created per attempt. Cancelling it only resets the previews, because
        // the tags were already cleared above.
        dialog = new LoadingDialog(this, "识别中");
        dialog.show();
        final File finalFrontFile = frontFile;
        final File finalBackFile = backFile;
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ToastUtil.getInstance().showMsg("识别取消");
                iv1.setImageResource(R.drawable.id_front);
                iv2.setImageResource(R.drawable.id_back);
            }
        });
        //打开测试开关时不校验姓名和证件号
        OcrUtil.discernIDCard(areaCode, frontBase64, backBase64, new MessageCallback<DiscernResultBean.ObjBean, String>() {
            @Override
            public void success(DiscernResultBean.ObjBean objBean) {

                closeDialog();
                //有效期限为16位时截取起止日期
                String personName = objBean.getName();
                String cardNumber = objBean.getNumber();
                // When the validity text is exactly 16 characters, the first 8 become startDate
                // and the remaining 8 become endDate. Any other length sends neither extra.
                final String timeLimit = objBean.getTimeLimit();
                // With the "cert_test" switch on, the recognised name and number are not compared,
                // and the paths are returned directly.
                if(SystemUtil.getSharedBoolean("cert_test",false)){
                    Intent intent=new Intent();
                    intent.putExtra("frontPath",finalFrontFile.getAbsolutePath());
                    intent.putExtra("backPath",finalBackFile.getAbsolutePath());
                    if (!TextUtils.isEmpty(timeLimit) && timeLimit.length()==16) {
                        intent.putExtra("startDate", timeLimit.substring(0, 8));
                        intent.putExtra("endDate", timeLimit.substring(8));
                    }
                    // The phone extra is added only when isPhone accepts it.
                    if(BaseUtil.getInstance().isPhone(phone)){
                        intent.putExtra("phone",phone);
                    }
                    IDCardUploadActivity.this.setResult(RESULT_OK, intent);
                    IDCardUploadActivity.this.finish();
                }else{
                    // Both the name and the certificate number must equal the values the caller
                    // passed in. Otherwise the user is told the document does not match and the
                    // previews reset.
                    if (TextUtils.equals(name, personName) && TextUtils.equals(cerNo, cardNumber)) {
                        Intent intent=new Intent();
                        intent.putExtra("frontPath",finalFrontFile.getAbsolutePath());
                        intent.putExtra("backPath",finalBackFile.getAbsolutePath());
                        if (!TextUtils.isEmpty(timeLimit) && timeLimit.length()==16) {
                            intent.putExtra("startDate", timeLimit.substring(0, 8));
                            intent.putExtra("endDate", timeLimit.substring(8));
                        }
                        if(BaseUtil.getInstance().isPhone(phone)){
                            intent.putExtra("phone",phone);
                        }
                        IDCardUploadActivity.this.setResult(RESULT_OK, intent);
                        IDCardUploadActivity.this.finish();
                    } else {
                        ToastUtil.getInstance().showMsg("当前证件与需认证人员（" + name + "）信息不符，请重新拍摄。");
                        iv1.setImageResource(R.drawable.id_front);
                        iv2.setImageResource(R.drawable.id_back);
                    }
                }

            }

            @Override
            public void fail(String error) {
                // The error text from recognition is shown as is, and the previews go back to
                // their placeholders.
                closeDialog();
                ToastUtil.getInstance().showMsg(error);
                iv1.setImageResource(R.drawable.id_front);
                iv2.setImageResource(R.drawable.id_back);
            }
        });

    }

    /**
     * Shared by the back arrow and the back key: clears the stored paths and returns result code 8
     * with no data.
     */
    private void identifyCancel() {
        iv1.setTag(null);
        iv2.setTag(null);
        setResult(8);
        finish();
    }

    @SuppressLint("HandlerLeak")
    private void disCernUploadInfo() {
        // Shows the "uploading" dialog created in initView; every reply branch below closes it
        // first.
        dialog.show();
        // The endpoint is the area's app server address followed by Api.CER_DISCERN.
        String appserver = AppUtils.getInstance().getAppserver(areaCode);
        String url=appserver+ Api.CER_DISCERN;
        File frontFile = new File((String) iv1.getTag());
        iv1.setTag(null);
        File backFile = new File((String) iv2.getTag());
        iv2.setTag(null);
        LogUtil.e("第一张压缩前值："+frontFile.length());
        if (frontFile.length() > SystemUtil.getSharedInt("max_image_size", 1024 * 600)) {
            frontFile = new CompressHelper.Builder(this)
                    .setMaxHeight(720.0f)
                    .setQuality(100)
                    .build()
                    .compressToFile(frontFile);
            LogUtil.e("第一张压缩后值："+frontFile.length());
        }
        LogUtil.e("第二张压缩前值："+backFile.length());
        if(backFile.length()>SystemUtil.getSharedInt("max_image_size", 1024 * 600)){
            backFile = new CompressHelper.Builder(this)
                    .setMaxHeight(720.0f)
                    .setQuality(100)
                    .build()
                    .compressToFile(backFile);
            LogUtil.e("第二张压缩后值："+backFile.length());
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uuid", uuid);
        hashMap.put("zzlx", zzlx);
        hashMap.put("busiId", busiId);
        String frontBase64 = AppUtils.getInstance().imageToBase64(frontFile.getAbsolutePath());
        String backBase64 = AppUtils.getInstance().imageToBase64(backFile.getAbsolutePath());
        hashMap.put("zmPic",frontBase64);
        hashMap.put("fmPic",backBase64);
        // zmSize and fmSize carry the length of each Base64 string in characters, not the file
        // size in bytes.
        hashMap.put("zmSize",frontBase64.length()+"");
        hashMap.put("fmSize",backBase64.length()+"");
        // The handler receives what == 1 with the response body under "value" when a reply
        // arrived. Any other what treats "value" as the failure message.
        AppUtils.getInstance().doVolley(url, hashMap, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                closeDialog();
                Bundle data = msg.getData();
                String value = data.getString("value");
                LogUtil.e(value);
                if (msg.what != 1) {
                    identifyFail(value);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        // optString turns a JSON boolean true into "true", so both forms count as
                        // success. A missing "success" defaults to "false" and fails with the
                        // server's msg, or "上传失败" when there is none.
                        if(TextUtils.equals("true",jsonObject.optString("success","false"))){
                            identifySuccess();
                        }else{
                            identifyFail(jsonObject.optString("msg","上传失败"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        identifyFail("服务器数据异常");
                    }
                }

                // Returning true marks the message as handled by this callback.
                return true;
            }
        }));

    }


    @SuppressLint("HandlerLeak")
    private void upload() {
        //上传
        String url = SystemUtil.getSharedString("serverUrl") + Api.PROJECT_NAME + map.get("uploadUrl");
        List<File> files = new ArrayList<>();
        files.add(new File((String) iv1.getTag()));
        iv1.setTag(null);
        // The back image is added only when its tag is set, so the file list holds one or two
        // entries.
        if(iv2.getTag()!=null){
            files.add(new File((String) iv2.getTag()));
            iv2.setTag(null);
        }
        List<File> fileList = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            long size = BaseUtil.getInstance().getFileSize(file);
            String name = file.getName();
            LogUtil.e(name + "上传大小before：" + size);
            // Only files over the size limit whose names end in .png, .jpg or .jpeg are
            // compressed, here to at most 720 px wide. The suffix check is case-sensitive, so
            // ".JPG" files go up unchanged.
            if (size > SystemUtil.getSharedInt("max_image_size", 1024 * 600) && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                file = new CompressHelper.Builder(this).setMaxWidth(720.0f).setQuality(100).build()
                        .compressToFile(file);
            }
            LogUtil.e("上传大小after：" + file.length());
            fileList.add(file);
        }
        AppUtils.getInstance().upLoadFile(this, url, fileList, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Code 1 is success: the response body is returned to the caller under
                    // "value", with "flag" set to true.
                    case 1:
                        closeDialog();
                        ToastUtil.getInstance().showMsg("文件上传成功");
                        Intent intent = new Intent();
                        intent.putExtra("flag", true);
                        intent.putExtra("value", msg.getData().getString("value"));
                        IDCardUploadActivity.this.setResult(RESULT_OK, intent);
                        IDCardUploadActivity.this.finish();
                        break;
                    // Code 2 reports progress; the dialog stays open.
                    case 2:
                        //进度
                        LogUtil.e("文件上传进度：" + msg.getData().getFloat("progress"));
                        break;
                    // Code 3 is failure; the screen stays open, but the tags are already cleared,
                    // so both images must be picked again.
                    case 3:
                        //上传失败提示
                        closeDialog();
                        ToastUtil.getInstance().showMsg("文件上传失败，请稍后再试");
                        break;
                    default:
                        //未知错误
                        ToastUtil.getInstance().showMsg("未知错误");
                        closeDialog();
                        break;
                }
            }

        });
    }

    private void identifySuccess() {
        iv1.setTag(null);
        iv2.setTag(null);
        setResult(10);
        finish();
    }

    private void identifyFail(String msg) {
        iv1.setTag(null);
        iv2.setTag(null);
        Intent intent=new Intent();
        intent.putExtra("msg",msg);
        setResult(9,intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 59 is the camera screen. Result 60 or 70 carries the front or back "picPath"; 61
        // or 71 means capture failed; 62 or 72 means the user cancelled.
        switch (requestCode) {
            case 59:

                switch (resultCode) {
                    case 62:
                        LogUtil.e("取消身份证反面拍摄");
                        break;
                    case 72:
                        LogUtil.e("取消身份证反面拍摄");
                        break;
                    case 61:
                        ToastUtil.getInstance().showMsg("照片拍摄失败");
                        break;
                    case 71:
                        ToastUtil.getInstance().showMsg("照片拍摄失败");
                        break;
                    case 60:
                        String picPath = data.getStringExtra("picPath");
                        // The tag is cleared before loading and set after, so it ends up holding
                        // the newly shown file's path.
                        iv1.setTag(null);
                        Glide.with(this).load(new File(picPath)).into(iv1);
                        iv1.setTag(picPath);
                        break;
                    case 70:
                        String picPath2 = data.getStringExtra("picPath");
                        iv2.setTag(null);
                        Glide.with(this).load(new File(picPath2)).into(iv2);
                        iv2.setTag(picPath2);
                        break;

                }
                break;
            // Gallery pick for the front side. The cropped path is used when the picker cropped
            // the image, otherwise the original path. An empty or null result leaves the current
            // image untouched.
            case ZCHOOSE:
                List<LocalMedia> mediaList = PictureSelector.obtainMultipleResult(data);
                if(mediaList!=null&&mediaList.size()>0){
                    LocalMedia localMedia = mediaList.get(0);
                    String path = localMedia.getCutPath();
                    if(!localMedia.isCut()){
                        path=localMedia.getPath();
                    }
                    iv1.setTag(null);
                    Glide.with(this).load(new File(path)).into(iv1);
                    iv1.setTag(path);
                }
                break;
            // Same handling as ZCHOOSE, applied to the back image.
            case FCHOOSE:
                List<LocalMedia> mediaList2 = PictureSelector.obtainMultipleResult(data);
                if(mediaList2!=null&&mediaList2.size()>0){
                    LocalMedia localMedia = mediaList2.get(0);
                    String path = localMedia.getCutPath();
                    if(!localMedia.isCut()){
                        path=localMedia.getPath();
                    }
                    iv2.setTag(null);
                    Glide.with(this).load(new File(path)).into(iv2);
                    iv2.setTag(path);
                }
                break;
        }


    }

    /**
     * Only closes the loading dialog; the message argument is not read.
     */
    private void discernFail(String msg) {

        closeDialog();
    }

    /**
     * Only closes the loading dialog.
     */
    private void discernSucc() {

        closeDialog();
    }

    /**
     * The sample-photo hint appears only when that side has no image yet and its reminder
     * preference is on (the default is on). Otherwise capture starts directly.
     */
    private void showNotify(String choice, int index) {
        if (index == 0) {
            //正面
            if (iv1.getTag() == null) {
                //判断是否提示
                if (SystemUtil.getSharedBoolean("id_front_notify", true)) {
                    showAlertDialog(choice,index);
                } else {
                    getIdCardPhoto(choice, index);
                }
            } else {
                getIdCardPhoto(choice, index);
            }
        } else {
            //反面
            if (iv2.getTag() == null) {
                //判断是否提示
                if (SystemUtil.getSharedBoolean("id_back_notify", true)) {
                    showAlertDialog(choice,index);
                } else {
                    getIdCardPhoto(choice, index);
                }
            } else {
                getIdCardPhoto(choice, index);
            }
        }
    }

    /**
     * Both buttons dismiss the dialog and go on to capture. Cancel also turns off future reminders
     * for the side shown (index 0 front, 1 back).
     */
    private void showAlertDialog(String choice,int index) {
        View inflate = View.inflate(this, R.layout.dialog_notify, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(inflate).create();
        alertDialog.show();
        ImageView iv_notify = inflate.findViewById(R.id.iv_notify);
        TextView tv_ok = inflate.findViewById(R.id.tv_ok);
        TextView tv_cancel = inflate.findViewById(R.id.tv_cancel);
        if (index == 0) {
            iv_notify.setImageResource(R.drawable.id_sample_front);
        } else {
            iv_notify.setImageResource(R.drawable.id_sample_back);
        }
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                getIdCardPhoto(choice, index);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == 0) {
                    SystemUtil.setSharedBoolean("id_front_notify", false);
                }
                if (index == 1) {
                    SystemUtil.setSharedBoolean("id_back_notify", false);
                }
                alertDialog.dismiss();
                getIdCardPhoto(choice, index);
            }
        });
    }

    /**
     * Created on first use and then reused for both sides.
     */
    private SelectorPop pop;
    /**
     * Item 0 ("拍照") is compared in getIdCardPhoto to choose the camera, so the order of these
     * entries matters.
     */
    private List<String> list = new ArrayList<String>() {
        {
            add("拍照");
            add("从相册选择上传");
        }
    };

    private void showChoose(final int index) {
        if (pop == null) {
            pop = new SelectorPop(this, list);
        }
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The listener is replaced on every show, so the chosen option is applied to the side that
        // opened the popup.
        pop.setClick(new SelectorPop.OnClick() {
            @Override
            public void selector(String choice) {
                pop.dismiss();
                showNotify(choice, index);
            }

            @Override
            public void cancel() {

                pop.dismiss();
            }
        });

    }

    private void getIdCardPhoto(String choice, int index) {
        // The first list entry opens the camera screen with request 59. Any other choice opens the
        // single-image gallery with free-form cropping, using request 99 for the front or 199 for
        // the back.
        if (list.get(0).equalsIgnoreCase(choice)) {
            Intent intent = new Intent(this, GetIDCardActivity.class);
            intent.putExtra("index", index);
            intent.putExtra("zzlx", zzlx);
            startActivityForResult(intent, 59);
        } else {
            int code;
            if(index==0){
                code = ZCHOOSE;
            }else{
                code = FCHOOSE;
            }
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true)
                    .isCamera(false)
                    .isGif(false)
                    .enableCrop(true)
                    .freeStyleCropEnabled(true)
                    .forResult(code);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open chooser popup. Otherwise it cancels with result 8 rather than
        // the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pop != null && pop.isShowing()) {
                pop.dismiss();
                return true;
            }
            identifyCancel();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void closeDialog() {
        // Safe to call when no dialog exists or it is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any dialog still showing before the activity goes away, and releases this
        // activity's ImmersionBar state.
        closeDialog();
        ImmersionBar.with(this).destroy();
        super.onDestroy();
    }

    @Override
    protected int setViewId() {
        // Supplies the layout that the base class inflates for this screen.
        return R.layout.activity_upload_idcard;
    }
}

/*
 * Hosts a WebView-driven flow. It reads a "content" string from its launching intent and, once
 * READ_PHONE_STATE is granted, either loads it as a page or routes it by keywords to upload,
 * signing or identity-verification screens. Those screens are started for results.
 * onActivityResult dispatches on the request code, often chaining to another screen or handing off
 * to the QrCodeUtil singleton. Most final outcomes go through sendMessageToClient, which shows a
 * toast, opens MainActivity and finishes this activity. Pages can also start uploads by navigating
 * to URLs that contain IDCARD_KEY, and HTML file inputs are served by a camera-plus-gallery
 * chooser whose answer goes back through the stored file callback.
 */
package com.fentador.qcdzhapp.web.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.Constant;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.certification.HandSignActivity;
import com.fentador.qcdzhapp.certification.view.PoliceCertActivity;
import com.fentador.qcdzhapp.certification.view.TencentCertActivity;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.fentador.qcdzhapp.old.QrCodeUtil;
import com.fentador.qcdzhapp.pdfsign.view.VideoActivity;
import com.fentador.qcdzhapp.silentlive.view.SilentLiveStartActivity;
import com.fentador.qcdzhapp.upLoad.TakePhotoActivity;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.EncodeUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SignUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.utils.view.GetVideoActivity;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * onActivityResult handles request codes 1, 66, 366 and 899, but no method of this class starts an
 * activity with them. Every other code it handles matches a startActivityForResult call made here.
 */
public class UpLoadWebView extends BaseActivity {
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.view)
    View view;
    @BindView(R.id.progress_bar)
    View progressBar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;

    /**
     * Matched against the raw, undecoded URL in shouldOverrideUrlLoading. Any URL that contains it
     * anywhere is taken over by the app instead of being loaded.
     */
    private static final String IDCARD_KEY = "zzlx=1";
    /**
     * Relative path stored in the parameter map under "uploadUrl" before the map is handed to the
     * upload screens.
     */
    private static final String UPLOAD_URL = "/reg/ruleUploadPersonAjax.action";

    /**
     * Reused for each intercepted URL: it is cleared and refilled every time, then passed by
     * reference to uploadFile, which adds keys to it.
     */
    private final HashMap<String, String> baseMap = new HashMap<>();
    /**
     * Created in initView with a cancel listener, but uploadVideo replaces it with a new dialog
     * that has no listener set here.
     */
    private LoadingDialog dialog;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending WebView file-chooser callback. WebView expects one onReceiveValue per chooser
     * request, so the field is nulled right after each delivery.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    public static final int OPENCHOOSER_REQUEST_CODE = 200;
    /**
     * Content URI that the camera apps are told to write to. It is also the answer used when the
     * camera returns no data.
     */
    private Uri imageUri;//上传图片地址

    /**
     * Filled from the parsed content by goToCertReal and the keyword branches. They are read
     * later, when a verification result arrives, so they must keep their values between
     * startActivityForResult and onActivityResult.
     */
    private String name, phone, cerNo, areaCode, data, applyType, applyCert;
    private String certReal, cloudApply;
    private String content;
    private int aliveCode;

    @Override
    protected int setViewId() {
        return R.layout.activity_web;
    }


    /**
     * The WebView is resumed only when the activity returns from the stopped state, pairing with
     * the pause done in onPause.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initView() {
        // Cancelling this dialog ends the whole flow, because the listener routes through
        // sendMessageToClient.
        dialog = new LoadingDialog(this, "加载中...");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sendMessageToClient("操作取消");
            }
        });
        content = getIntent().getStringExtra("content");
        webView.getSettings().setJavaScriptEnabled(true);
        String error = getIntent().getStringExtra("error");
        // An "error" extra is returned to the caller with result code 100 and finish is requested.
        // finish does not return early, so the rest of initView still runs for this instance.
        if (error != null) {
            Intent intent = new Intent();
            intent.putExtra("error", error);
            setResult(100, intent);
            finish();
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }


            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The toolbar title is replaced whenever the page reports a title, and again in
                // onPageFinished.
                tvTitle.setText(title);
            }

            // For Android 5.0+
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // The callback is stored before the chooser opens. Returning true tells WebView
                // the app will answer it, which happens in onActivityResultAboveL.
                mUploadCallbackAboveL = filePathCallback;
                openChooser();
                return true;
            }

            //解决js中alert()不弹出下面，
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Alerts become toasts. Cancelling the result at once lets the script continue
                // without waiting for the user.
                if (message != null) {
                    ToastUtil.getInstance().showMsg(message);
                }
                result.cancel();
                return true;
            }

            //解决js中alert()不弹出上面
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // The positive button confirms, so the script's confirm() sees true; the negative
                // button cancels, so it sees false.
                new AlertDialog.Builder(UpLoadWebView.this)
                        .setTitle("提示")
                        .setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .create()
                        .show();
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The decoded form is logged and parsed, while the key test below uses the
                // original URL.
                String decodeUrl = EncodeUtil.decodeURL(url);
                //shouldOverrideUrlLoading方法中如果返回的是true，后面的代码就不会被执行，否则会被执行
                LogUtil.e("访问的Url: " + decodeUrl);
                // Returning true stops the WebView from loading the URL even when parsing yields
                // no parameters. In that case nothing else happens.
                if (url.contains(IDCARD_KEY)) {
                    HashMap<String, String> map = AppUtils.getInstance().parseUrl(decodeUrl);
                    baseMap.clear();
                    baseMap.putAll(map);
                    if (baseMap.size() > 0) {
                        uploadFile(baseMap);
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Collapses the progress view to zero width when a page finishes.
                // onProgressChanged never widens it in this class.
                setProgressBar(0);
                tvTitle.setText(view.getTitle());
            }
        });
        // Content is processed only after READ_PHONE_STATE is granted. On denial nothing is loaded
        // and the activity stays open, showing only a toast.
        Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.READ_PHONE_STATE)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        try {
                            if (content != null) {
                                if ((content.contains("http://") || content.contains("https://")) && !content.contains("paperNumber") && !content.contains("pId")) {
                                    webView.loadUrl(content);
                                } else if (content.contains("flag") && content.contains("upLoadIDCard")) {
                                    HashMap<String, String> contentMap = AppUtils.getInstance().contentToMap(content);
                                    areaCode = contentMap.get("areaCode");
                                    String zzlx = contentMap.get("zzlx");
                                    certReal = contentMap.get("certReal");
                                    applyCert = contentMap.get("applyCert");
                                    String uuid = contentMap.get("uuid");
                                    String busiId = contentMap.get("busiId");
                                    // A missing or empty area falls back to Config.AREA before it
                                    // is put into the intent.
                                    if (TextUtils.isEmpty(areaCode)) {
                                        areaCode = Config.AREA;
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("zzlx", zzlx);
                                    intent.putExtra("areaCode", areaCode);
                                    intent.putExtra("busiId", busiId);
                                    intent.putExtra("uuid", uuid);
                                    // zzlx values 1, 52, 54 and 56 open the ID card screen under
                                    // request 111. Any other value, including null, opens the
                                    // paper upload screen under request 70.
                                    if (TextUtils.equals("1", zzlx) || TextUtils.equals("52", zzlx) || TextUtils.equals("54", zzlx) || TextUtils.equals("56", zzlx)) {
                                        intent.setClass(UpLoadWebView.this, IDCardUploadActivity.class);
                                        startActivityForResult(intent, 111);
                                    } else {
                                        intent.setClass(UpLoadWebView.this, PaperUploadActivity.class);
                                        startActivityForResult(intent, 70);
                                    }
                                } else if ((content.contains("businessNo") && content.contains("certId")) || (content.contains("smca"))) {
                                    HashMap<String, String> contentMap = AppUtils.getInstance().contentToMap(content);
                                    // Only the area is kept from the parsed map; QrCodeUtil
                                    // receives the raw content string.
                                    areaCode = contentMap.get("area");
                                    QrCodeUtil.getInstance(UpLoadWebView.this).qrCodeForCASign(content);
                                } else if (content.contains("sxqm")) {
                                    HashMap<String, String> contentMap = AppUtils.getInstance().contentToMap(content);
                                    areaCode = contentMap.get("area");
                                    QrCodeUtil.getInstance(UpLoadWebView.this).qrCodeForHandSign(content);
                                } else if (content.contains("uId") && content.contains("pId") && content.contains("bu")) {
                                    HashMap<String, String> contentMap = AppUtils.getInstance().contentToMap(content);
                                    String flag = contentMap.get("flag");
                                    String bu = contentMap.get("bu");
                                    String pId = contentMap.get("pId");
                                    String uId = contentMap.get("uId");
                                    // The bu, pId and uId values go to QrCodeUtil in that order.
                                    QrCodeUtil.getInstance(UpLoadWebView.this).xinAnCodeApplyCert(bu, pId, uId);
                                } else if (content.contains("paperNumber") && content.contains("flag")) {
                                    goToCertReal();
                                } else {
                                    sendMessageToClient("未知业务类型");
                                }
                            } else {
                                ToastUtil.getInstance().showMsg("内容为空");
                            }
                        } catch (Exception e) {
                            // Any exception thrown while routing, for example a missing "flag"
                            // entry in goToCertReal, ends the flow through sendMessageToClient
                            // with a system-error toast.
                            sendMessageToClient("系统错误，请联系管理员");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        ToastUtil.getInstance().showMsg("申请必要权限被拒绝，请在权限管理中开启后再试");
                    }
                });
    }

    //实名认证
    private void goToCertReal() {
        // Parses the content again and keeps the identity fields in members. The handler for
        // request 199 reads cloudApply, applyType, areaCode, name, cerNo and phone after the
        // verification screen returns.
        HashMap<String, String> contentMap = AppUtils.getInstance().contentToMap(content);
        //云证书申请,true:申请，
        cloudApply = contentMap.get("cloudApply");
        name = contentMap.get("name");
        cerNo = contentMap.get("paperNumber");
        phone = contentMap.get("phone");
        areaCode = contentMap.get("area");
        data = contentMap.get("data");
        //1:云证书申请
        applyType = contentMap.get("applyType");
        // A missing, empty or literal "undefined" applyType defaults to "1". That is the only type
        // the result handler turns into a certificate application.
        if (TextUtils.isEmpty(applyType) || "undefined".equals(applyType)) {
            applyType = "1";
        }
        // Lowercasing makes the match case-insensitive, so "SAIC" and "saic" take the same branch.
        // A missing flag throws here, and the exception is caught in onGranted.
        String realType = contentMap.get("flag").toLowerCase();
        // All three verification screens share request code 199, so
        // dealWithQrCodeRealCertifyResult handles their results the same way.
        switch (realType) {
            case "gajgrz":
                Intent intent = new Intent(UpLoadWebView.this, PoliceCertActivity.class);
                intent.putExtra("userName", name);
                intent.putExtra("idCardNumber", cerNo);
                intent.putExtra("phone", phone);
                intent.putExtra("areaCode", areaCode);
                intent.putExtra("data", data);
                intent.putExtra("certifyFlag", "qrCode");
                startActivityForResult(intent, 199);
                break;
            case "txhy":
                Intent tencentIntent = new Intent(UpLoadWebView.this, TencentCertActivity.class);
                tencentIntent.putExtra("userName", name);
                tencentIntent.putExtra("idCardNumber", cerNo);
                tencentIntent.putExtra("phone", phone);
                tencentIntent.putExtra("areaCode", areaCode);
                tencentIntent.putExtra("data", data);
                tencentIntent.putExtra("certifyFlag", "qrCode");
                startActivityForResult(tencentIntent, 199);
                break;
            case "saic":
                String effDate = contentMap.get("effDate");
                String expDate = contentMap.get("expDate");
                // Only this branch defaults a null area to Config.AREA and replaces null dates
                // with empty strings before passing them as extras.
                if (areaCode == null) {
                    areaCode = Config.AREA;
                }
                if (effDate == null) {
                    effDate = "";
                }
                if (expDate == null) {
                    expDate = "";
                }
                Intent liveIntent = new Intent(UpLoadWebView.this, SilentLiveStartActivity.class);
                liveIntent.putExtra("userName", name);
                liveIntent.putExtra("idCardNumber", cerNo);
                liveIntent.putExtra("effDate", effDate);
                liveIntent.putExtra("expDate", expDate);
                liveIntent.putExtra("areaCode", areaCode);
                liveIntent.putExtra("phone", phone);
                liveIntent.putExtra("data", data);
                liveIntent.putExtra("flag", "getPhoto");
                startActivityForResult(liveIntent, 199);
                break;
            default:
                sendMessageToClient("未知业务类型");
                break;
        }
    }

    /**
     * Adds the upload path to the caller's map and copies "clname" to "idcardName", which is null
     * when clname is absent. Both target screens use request 0, whose result only reloads the page
     * whatever the result code.
     */
    private void uploadFile(HashMap<String, String> map) {
        LogUtil.e("上传文件的参数：" + map.toString());
        map.put("uploadUrl", UPLOAD_URL);
        map.put("idcardName", map.get("clname"));
        //调取 app身份证上传页面
        if (TextUtils.equals("1", map.get("zzlx"))) {
            Intent intent = new Intent(this, IDCardUploadActivity.class);
            intent.putExtra("zzlx", "1");
            intent.putExtra("flag", "webView");
            intent.putExtra("map", map);
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(this, TakePhotoActivity.class);
            intent.putExtra("map", map);
            startActivityForResult(intent, 0);
        }
    }

    public void openChooser() {
        File imageStorageDir = new File(Constant.SDPATH);
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }
        // The file itself is not created here; the camera app writes it through the URI. imageUri
        // is overwritten on every call, so only the latest chooser's photo can be returned.
        File file = new File(Constant.SDPATH + "IMG_" + System.currentTimeMillis() + ".jpg");
        // FileProvider.getUriForFile throws IllegalArgumentException unless a provider with this
        // authority covers the SDPATH directory.
        imageUri = FileProvider.getUriForFile(this, "com.fentador.qcdzhapp.hi.fileprovider", file);
        //Camera
        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent i = new Intent(captureIntent);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            i.setPackage(packageName);
            i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntents.add(i);
        }

        // Filesystem
        final Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        // EXTRA_INITIAL_INTENTS lists the camera entries alongside the targets resolved for the
        // GET_CONTENT intent, in the same chooser.
        startActivityForResult(chooserIntent, OPENCHOOSER_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case matches a request code. Branches that call sendMessageToClient end the
        // activity; unmatched result codes in cases 30 and 111 leave it open.
        switch (requestCode) {
            case 0:
                // Results from uploadFile's screens only reload the current page, whatever result
                // code they carry.
                webView.reload();
                break;
            case 1:
                // RESULT_OK passes the signature picture name to QrCodeUtil and keeps the activity
                // open. Cancel and any other code end the flow with different messages.
                if (resultCode == RESULT_OK) {
                    String picName = data.getStringExtra("picName");
                    QrCodeUtil.getInstance(this).submitSignInfo(picName);
                } else if (resultCode == RESULT_CANCELED) {
                    sendMessageToClient("用户取消");
                } else {
                    sendMessageToClient("生成签名图片失败");
                }
                break;
            case 20:
                switch (resultCode) {
                    case 21: {
                        // A missing length defaults to 1, which counts as too short. A length
                        // below 3, e.g. 2, relaunches recording under request 20. A length of 3 or
                        // more with a non-empty path opens the preview under request 30.
                        int length = data.getIntExtra("length", 1);
                        String path = data.getStringExtra("path");
                        if (length < 3) {
                            ToastUtil.getInstance().showMsg("录制时间过短，请重新录制");
                            Intent intent = new Intent(this, GetVideoActivity.class);
                            startActivityForResult(intent, 20);
                        } else {
                            if (TextUtils.isEmpty(path)) {
                                getVideoFail("视频保存出错");
                            } else {
                                Intent intent = new Intent(this, VideoActivity.class);
                                intent.putExtra("path", path);
                                startActivityForResult(intent, 30);
                            }
                        }
                        break;
                    }
                    case 22:
                        getVideoFail("视频录制失败");
                        break;
                    case 23:
                        getVideoFail("签名取消");
                        break;
                    default:
                        getVideoFail("未知异常，获取业务状态失败");
                        break;
                }
                break;
            case 30: {
                switch (resultCode) {
                    // UPLOAD sends the recorded file to uploadVideo, and RECORD_AGAIN loops back
                    // to recording under request 20. Other codes do nothing.
                    case VideoActivity.UPLOAD:
                        String path = data.getStringExtra("path");
                        uploadVideo(path);
                        break;
                    case VideoActivity.RECORD_AGAIN:
                        Intent intent = new Intent(this, GetVideoActivity.class);
                        startActivityForResult(intent, 20);
                        break;
                }
                break;
            }
            case 66:
                switch (resultCode) {
                    case 197:
                        sendMessageToClient("认证取消");
                        break;
                    case 198:
                        sendMessageToClient(data.getStringExtra("msg"));
                        break;
                    case 199:
                        // Result 199 hands off to QrCodeUtil.checkSignLevel without ending this
                        // activity.
                        QrCodeUtil.getInstance(this)
                                .checkSignLevel();
                        break;
                    default:
                        sendMessageToClient("政务认证,未知错误");
                        break;
                }
                break;
            case 70:
                String msg;
                switch (resultCode) {
                    case 71:
                        msg = "上传成功";
                        break;
                    case 72:
                        // Result 72 falls back to a generic failure text when no intent, or no
                        // message, came back.
                        if (data == null) {
                            msg = "上传失败";
                        } else {
                            msg = data.getStringExtra("msg");
                            if (TextUtils.isEmpty(msg)) {
                                msg = "上传失败";
                            }
                        }
                        break;
                    case 73:
                        msg = "取消上传";
                        break;
                    default:
                        msg = "证件上传,未知错误";
                        break;
                }
                sendMessageToClient(msg);
                break;
            case 111:
                switch (resultCode) {
                    case 8:
                        sendMessageToClient("取消上传");
                        break;
                    case 9:
                        sendMessageToClient(data.getStringExtra("msg"));
                        break;
                    case 10:
                        // The success text appears only when certReal from the content was "0".
                        // Any other value, including null, gets the not-yet-open message, and both
                        // end the activity.
                        if (TextUtils.equals("0", certReal)) {
                            sendMessageToClient("上传成功");
                        } else {
                            sendMessageToClient("暂未开放");
                        }
                        break;
                }
                break;
            case OPENCHOOSER_REQUEST_CODE:
                // Returns without finishing when no chooser callback is pending, so a stray result
                // is ignored.
                if (null == mUploadMessage && null == mUploadCallbackAboveL) {
                    return;
                }
                // This value is consumed only by the single-URI callback path; the array callback
                // re-reads the intent in onActivityResultAboveL.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (mUploadCallbackAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                } else if (mUploadMessage != null) {
                    if (result == null) {
                        // For the single-URI callback, a cancelled or empty result still delivers
                        // imageUri.
                        mUploadMessage.onReceiveValue(imageUri);
                        mUploadMessage = null;
                    } else {
                        mUploadMessage.onReceiveValue(result);
                        mUploadMessage = null;
                    }
                }
                break;
            case 199:
                dealWithQrCodeRealCertifyResult(resultCode, data);
                break;
            case 366:
                // Result 199 passes the returned phone to QrCodeUtil.apply. Any other code ends
                // the flow with the returned message, or with a default text when there is none.
                if (resultCode == 199) {
                    String phone = data.getStringExtra("phone");
                    QrCodeUtil.getInstance(this).apply(phone);
                } else {
                    String error = data == null ? "实名认证失败" : data.getStringExtra("msg");
                    sendMessageToClient(error == null ? "实名认证失败" : error);
                }
                break;
            case 899:
                dealWithMobileHandWriteSignResult(resultCode, data);
                break;
        }
    }

    private void uploadVideo(String path) {
        // Replaces the shared dialog field, so closeDialog in the callbacks dismisses this upload
        // dialog. The upload reads busiId and cerNo from the QrCodeUtil singleton, not this
        // activity's cerNo field.
        dialog = new LoadingDialog(this, "上传中");
        dialog.show();
        SignUtil.getUtil().upLoadCertVideo(this, Config.AREA, QrCodeUtil.getInstance(this)
                        .busiId, QrCodeUtil.getInstance(this)
                        .cerNo, path, "02",
                new MessageCallback<String, String>() {
                    @Override
                    public void success(String s) {
                        closeDialog();
                        ToastUtil.getInstance().showMsg(s);
                        // On success the PDF download continues through QrCodeUtil. A failure only
                        // shows a toast and leaves the activity open.
                        QrCodeUtil.getInstance(UpLoadWebView.this)
                                .downLoadPdfImpl();
                    }

                    @Override
                    public void fail(String s) {
                        closeDialog();
                        ToastUtil.getInstance().showMsg(s);
                    }
                });

    }

    private void getVideoFail(String tips) {
        sendMessageToClient(tips);
    }

    //手写签名回调
    private void dealWithMobileHandWriteSignResult(int resultCode, Intent data) {
        String msg;
        // Both HandSignActivity.SIGNED and 66 count as success, and every other code reports
        // failure. Either way the activity ends.
        switch (resultCode) {
            case HandSignActivity.SIGNED:
            case 66:
                msg = "您已成功完成电子签名";
                break;
            default:
                msg = "电子签名未成功请稍后重试!";
                break;
        }
        sendMessageToClient(msg);
    }

    //实名认证回调
    private void dealWithQrCodeRealCertifyResult(int resultCode, Intent data) {
        // The default case is written first, but the explicit cases still match first. Only
        // unknown codes reach the generic message.
        switch (resultCode) {
            default:
                sendMessageToClient("未知异常");
                return;
            case 197:
                sendMessageToClient("认证取消");
                break;
            case 198: {
                String msg = data.getStringExtra("msg");
                sendMessageToClient(msg == null ? "认证失败" : msg);
                break;
            }
            case 299:
            // 299 and 199 both mean verification succeeded. Unless cloudApply parses as true
            // (Boolean.parseBoolean, so "TRUE" also counts), the flow just reports success.
            case 199:
                if (cloudApply != null && Boolean
                        .parseBoolean(cloudApply)) {
                    String config = SystemUtil.getSharedString("config");
                    // The stored config is reused only when the area is unset or equals
                    // Config.AREA. Otherwise config for areaCode is loaded first, and the
                    // application proceeds only after that succeeds.
                    if (config != null && (areaCode == null || areaCode.equals(Config.AREA))) {
                        if ("1".equals(applyType)) {
                            applyCer();
                        } else {
                            sendMessageToClient("申请证书失败：未知证书类型");
                        }
                    } else {
                        CommonUtil.getInstance()
                                .initConfig(areaCode, new MessageCallback<Integer, String>() {
                                    @Override
                                    public void success(Integer integer) {
                                        if ("1".equals(applyType)) {
                                            applyCer();
                                        } else {
                                            sendMessageToClient("申请证书失败：未知证书类型");
                                        }
                                    }

                                    @Override
                                    public void fail(String s) {
                                        sendMessageToClient("实名认证成功，申请证书获取配置失败");
                                    }
                                });
                    }
                } else {
                    sendMessageToClient("实名认证已成功");
                }
                break;
        }
    }

    private void applyCer() {
        // Passes the fields saved by goToCertReal; QrCodeUtil drives the certificate application
        // from here.
        QrCodeUtil.getInstance(UpLoadWebView.this).qrCodeForCAApplyCert(areaCode, name, cerNo, phone);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != OPENCHOOSER_REQUEST_CODE
                || mUploadCallbackAboveL == null) {
            return;
        }

        Uri[] results = null;

        if (resultCode == RESULT_OK) {
            // A camera app may answer with an empty intent; the photo is then at imageUri.
            if (intent == null || (intent.getData() == null && intent.getClipData() == null)) {
                results = new Uri[]{imageUri};
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // When the intent carries both a data URI and clip data, the single data URI
                // replaces the clip list. For example, two clip items plus a data URI yield a
                // one-element array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        if (results != null) {
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        } else {
            // Delivering null tells the WebView the selection was cancelled, so the page's file
            // input can be used again.
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }
    }

    private void sendMessageToClient(String msg) {
        // Every call ends this screen: it shows the message, opens MainActivity and finishes.
        // Callers rely on this to leave the flow once an outcome is known.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


    private void setProgressBar(float percent) {
        int width = webView.getWidth();
        ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
        // The width is a fraction of the WebView width. For example, 0.5 on a 1080-pixel-wide view
        // gives 540, and the 0 passed from onPageFinished hides the bar.
        layoutParams.width = (int) (percent * width);
        progressBar.setLayoutParams(layoutParams);
    }

    @OnClick(R.id.ll_back)
    public void onViewClicked() {
        // The toolbar back button walks web history first. At the first page it opens MainActivity
        // and finishes, rather than returning to the launching screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases QrCodeUtil before destroying the WebView, then clears the fields that hold
        // identity data.
        QrCodeUtil.getInstance(this).release();
        webView.destroy();
        webView = null;
        name = null;
        cerNo = null;
        phone = null;
        areaCode = null;
        data = null;
        cloudApply = null;
        applyType = null;
        content = null;

        // This local shadows the field. If the saved area differs from Config.AREA, config is
        // reloaded through the overload without an area, and its outcome is ignored.
        String areaCode = SystemUtil.getSharedString("areaCode");
        if(!TextUtils.equals(areaCode,Config.AREA)){
            CommonUtil.getInstance().initConfig(new MessageCallback<Integer, String>() {
                @Override
                public void success(Integer integer) {
                }

                @Override
                public void fail(String s) {

                }
            });
        }

        super.onDestroy();
    }


    private void initStatusBar() {
        // Sizes the status-bar placeholder view to full width and to the height reported by
        // BaseUtil.
        int statusBarHeight = BaseUtil.getInstance().getStatusBarHeight(this);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = statusBarHeight;
        view.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back navigates web history like the toolbar button. Only when no history
        // remains is QrCodeUtil released and the key passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        QrCodeUtil.getInstance(this).release();
        return super.onKeyDown(keyCode, event);
    }
    private void closeDialog(){
        // Calls dismiss only when a dialog exists and is currently showing, so the upload
        // callbacks can call this unconditionally.
        if(dialog!=null){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }
}

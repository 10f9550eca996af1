package com.fentador.qcdzhapp.web.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nanchen.compresshelper.CompressHelper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.Constant;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.certification.HandSignActivity;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.loadfile.FileChooseUtil.activitys.ChooseFileActivity;
import com.fentador.qcdzhapp.loadfile.FileChooseUtil.model.FileInfo;
import com.fentador.qcdzhapp.pdfsign.view.PdfSignPreviewActivity;
import com.fentador.qcdzhapp.pdfsign.view.VideoActivity;
import com.fentador.qcdzhapp.preview.PreviewActivity;
import com.fentador.qcdzhapp.upLoad.TakePhotoActivity;
import com.fentador.qcdzhapp.user.callback.UserListener;
import com.fentador.qcdzhapp.user.dao.UserModel;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.EncodeUtil;
import com.fentador.qcdzhapp.utils.LoadingUtils;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.MsgUtil;
import com.fentador.qcdzhapp.utils.SignUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.utils.view.GetIDCardActivity;
import com.fentador.qcdzhapp.utils.view.GetVideoActivity;
import com.fentador.qcdzhapp.web.present.WebPresent;
import com.fentador.qcdzhapp.web.present.WebPresentImpl;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.fentador.qcdzhapp.weigt.SelectorPop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 加载WebView的Activity
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Request codes for the page's own file-input flow started by openChooser; their results are
     * answered through mUploadCallbackAboveL, not through the bridge functions.
     */
    public static final int CHOOSE_PHOTO = 200;//选择图片回调码
    public static final int TAKE_PHOTO = 201;//拍照回调码
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.rootView)
    LinearLayout rootView;
    @BindView(R.id.progress_bar)
    View progressBar;

    @BindView(R.id.view)
    View view;

    /**
     * Created first in initView; supplies the local dictionary lookup and the file upload, and is
     * destroyed in onDestroy.
     */
    private WebPresent present;

    /**
     * Set by getIDCard from the bridge map, and added to the returnImage JSON by getIDCardSucc
     * only when non-empty, so the page can match the image to its field.
     */
    private String inputId; //身份证标记

    /**
     * Holds the raw value returned by the page's ifNeedAdd(). evaluateJavascript reports it
     * JSON-encoded, so a string arrives wrapped in double quotes, and onViewClicked strips the
     * first and last character before calling it.
     */
    private String methodName;//添加按钮的
    private String url;//加载的地址
    private String tag;//tag标记
    /**
     * Start as intent extras. Request 101 overwrites them, and getEnsureVideo also replaces
     * busiId. loadUserInfo reads them, substituting "0" or "index" for nulls.
     */
    private String busiId;//业务ID
    private String busiType;//业务类型
    private String regNo;//登记编号
    /**
     * Camera output location set in openChooser before TAKE_PHOTO starts; on that result it is
     * replaced by a data Uri if the camera app returned one.
     */
    private Uri imageUri;
    private String tempPath;
    private String cerNo;

    /**
     * Pending callback from onShowFileChooser. Every path that ends the chooser (selector cancel,
     * CHOOSE_PHOTO, TAKE_PHOTO) calls onReceiveValue once and then sets it to null. A null reply
     * tells WebView the choice was cancelled, so the page can open a chooser again.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private LoadingDialog dialog;

    /**
     * Starts true so the first onPageFinished pushes login data. loadUserInfo clears it, so later
     * loads skip the push until a getUserInfo call or request 101 sets it again.
     */
    private boolean userInfoPending = true;//是否加载用户信息的flag
    /**
     * Buffer of file paths from ChooseFileActivity; it is cleared on each result before being
     * handed with baseMap to present.upLoadFile.
     */
    private ArrayList<String> paths = new ArrayList<>();

    /**
     * Request code for the PictureSelector gallery opened by getIDCard; its result goes to
     * getIDCardSucc, not to the WebView file callback.
     */
    private static final int CHOOSE_PHOTO_CODE = 99; //选择照片的请求码
    /**
     * Seconds a loading dialog stays before it closes itself, 13 by default. A showDialog bridge
     * call with a numeric "time" overwrites it, so later showDialog(msg) calls reuse that value.
     */
    private int mTime = 13;

    //H5 所带出的方法封装成map
    private final HashMap<String, String> baseMap = new HashMap<>();
    private boolean hasChoose = false;

    /**
     * Runs the delayed auto-dismiss posted by showDialog; dismissDialog closes the dialog and
     * removes every pending callback on this handler.
     */
    private Handler mHandler = new Handler();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        present = new WebPresentImpl(this);

        // With tag "already" the url extra is ignored, and the business index page is opened
        // through toOtherBusiType using busiType and busiId.
        url = getIntent().getStringExtra("url");
        tag = getIntent().getStringExtra("tag");
        busiId = getIntent().getStringExtra("busiId");
        regNo = getIntent().getStringExtra("regNo");
        busiType = getIntent().getStringExtra("busiType");

        ivClose.setVisibility(View.VISIBLE);
        WebSettings settings = webView.getSettings();
        // 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        settings.setJavaScriptEnabled(true);

        // Caching is off, so every load, including reloads after native steps, fetches fresh
        // content from the server.
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadsImagesAutomatically(true);

        // The chrome client shows the page title in the header, routes file inputs to openChooser,
        // and replaces JS alert and confirm with native dialogs.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tvTitle.setText(title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Stored before the selector appears because the reply comes later, from the
                // selector's cancel or from onActivityResult.
                mUploadCallbackAboveL = filePathCallback;
                openChooser();
                LogUtil.e("选择图片" + fileChooserParams.toString());
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // An alert also closes any loading dialog after 200 ms. If its text contains
                // "请重新登录", pressing OK logs out through UserModel and, on success, opens login and
                // finishes this screen.
                if (message != null) {
                    new Handler().postDelayed(() -> {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                        }
                    }, 200);

                    new AlertDialog.Builder(WebViewActivity.this)
                            .setTitle("提示")
                            .setMessage(message)
                            .setPositiveButton("确定", (dialogInterface, i) -> {
                                dialogInterface.cancel();
                                if (message.contains("请重新登录")) {
                                    new UserModel().quit(new UserListener() {
                                        @Override
                                        public void fail() {
                                            ToastUtil.getInstance().showMsg("退出系统失败");
                                        }

                                        @Override
                                        public void success() {
                                            ToastUtil.getInstance().showMsg("已经成功退出系统");
                                            CommonUtil.getInstance().login(WebViewActivity.this, null);
                                            finish();
                                        }
                                    });
                                }
                            }).create().show();
                }
                // The JsResult is released at once, so page script continues without waiting for
                // OK; returning true stops WebView from showing its own alert.
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(WebViewActivity.this);
                b.setTitle("提示");
                b.setMessage(message);
                // The result is answered only from the two buttons. setCancelable(false) keeps
                // back or an outside tap from closing the dialog and leaving the page's confirm()
                // unanswered.
                b.setPositiveButton("确定", (dialog, which) -> result.confirm());
                b.setNegativeButton("取消", (dialog, which) -> result.cancel());
                AlertDialog dialog = b.create();
                dialog.setCancelable(false);
                dialog.show();
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e("访问的Url: " + url);
                if (url.contains("http://app.method")) { //指定URL的处理方式
                    String newUrl = EncodeUtil.decodeURL(url);

                    baseMap.clear();
                    baseMap.putAll(AppUtils.getInstance().parseUrl(newUrl));
                    if (baseMap.size() > 0) {
                        initMethods(baseMap);
                    }
                    return true;
                } else {
                    return false; //网页的其他链接访问交给Webview自己处理
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each load: hide the bar, show the title, push login data if still pending,
                // ask the page whether to show the add button, and close any loading dialog.
                progressBar.setVisibility(View.GONE);
                tvTitle.setText(view.getTitle());
                loadUserInfo();
                ifNeedAdd();
                dismissDialog();
            }
        });
        if ("already".equals(tag)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("busiType", busiType);
            map.put("busiId", busiId);
            toOtherBusiType(map);
        } else {
            LogUtil.e("访问的url:" + url);
            webView.loadUrl(url);
        }
    }


    /**
     * openChooser 选取上传图片类型
     */
    public void openChooser() {
        // Order matters: selector compares the picked text with list.get(0) to choose the camera,
        // and any other choice opens the gallery.
        List<String> list = new ArrayList<>(2);
        list.add("拍照");
        list.add("图库选择");

        SelectorPop pop = new SelectorPop(this, list);
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        pop.setOutsideTouchable(false);
        pop.setClick(new SelectorPop.OnClick() {
            @Override
            public void cancel() {
                pop.dismiss();
                // Cancelling still answers the WebView callback with null; otherwise the page's
                // file input would stay pending.
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(null);
                    mUploadCallbackAboveL = null;
                }
            }

            @Override
            public void selector(String selector) {
                hasChoose = true;
                pop.dismiss();
                if (list.get(0).equals(selector)) {
                    // A timestamped file name gives each capture its own path under
                    // Constant.SDPATH; parent directories are created so the camera app can write
                    // there.
                    tempPath = Constant.SDPATH + "IMG_" + System.currentTimeMillis() + ".jpg";
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    File file = new File(tempPath);
                    file.getParentFile().mkdirs();

                    if (Build.VERSION.SDK_INT >= 24) {
                        imageUri = FileProvider.getUriForFile(WebViewActivity.this, "com.fentador.qcdzhapp.hi.fileprovider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        imageUri = Uri.fromFile(file);
                    }

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, TAKE_PHOTO);
                } else {
                    // Gallery path: openable images through ACTION_GET_CONTENT, wrapped in a
                    // system chooser; the reply under CHOOSE_PHOTO goes through
                    // onActivityResultAboveL.
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "Image Chooser"), CHOOSE_PHOTO);
                }
            }
        });
    }

    /**
     * initMethods 方法的实际执行地方
     *
     * @param map 方法与参数的map集合
     */
    private void initMethods(HashMap<String, String> map) {
        String method = map.get("method");
        // Any loading dialog from an earlier step is closed before the new action starts.
        dismissDialog();
        switch (method) {
            case "getCodeData":
                // A dictionary query needs the method entry plus at least three parameters; with
                // fewer, it is only logged and the page gets no reply.
                if (map.size() >= 4) {
                    queryDatabase(map);
                } else {
                    LogUtil.e("查询参数异常");
                }
                break;
            case "uploadFile":
                uploadFile(map);
                break;
            case "IDCard":
                getIDCard(map);
                break;
            case "getVideo":
                getEnsureVideo(map);
                break;
            case "preview":
                preview(map);
                break;
            case "signPreview":
                Intent previewIntent = new Intent(this, PdfSignPreviewActivity.class);
                previewIntent.putExtra("map", map);
                previewIntent.putExtra("busiType", busiType);
                String homeUrl = map.get("homeUrl");
                // The request code decides what follows the preview. Without homeUrl it uses 101,
                // which reopens the business index with the returned values; with homeUrl it uses
                // 100, which loads the returned url or reloads.
                if (TextUtils.isEmpty(homeUrl)) {
                    startActivityForResult(previewIntent, 101);
                } else {
                    startActivityForResult(previewIntent, 100);
                }
                break;
            case "hztzsSign":
                Intent hztzsIntent = new Intent(this, PdfSignPreviewActivity.class);
                LogUtil.e("核准通知书包含内容：" + map.toString());
                hztzsIntent.putExtra("map", map);
                hztzsIntent.putExtra("busiType", busiType);
                hztzsIntent.putExtra("tag", "hztzs");
                startActivityForResult(hztzsIntent, 100);
                break;
            case "showDialog":
                // "time" is in seconds. For example, time=5 sets mTime to 5 and closes the dialog
                // after 5000 ms. A non-number throws NumberFormatException, and the fallback uses
                // the current mTime.
                String time = map.get("time");
                if (time != null) {
                    try {
                        mTime = Integer.parseInt(time);
                        showDialog(map.get("msg"), mTime);
                    } catch (Exception e) {
                        showDialog(map.get("msg"));
                    }
                } else {
                    showDialog(map.get("msg"));
                }
                break;
            case "dialogDisplay":
                dismissDialog();
                break;
            case "toOtherBusiType":
                toOtherBusiType(map);
                break;
            case "getUserInfo":
                LogUtil.e("getUSerInfo");
                // The flag is set again so loadUserInfo pushes login data now instead of being
                // skipped.
                userInfoPending = true;
                loadUserInfo();
                break;
            case "exit":
                finish();
                break;
            case "exitSystem":
                new UserModel().quit(new UserListener() {
                    @Override
                    public void fail() {
                        ToastUtil.getInstance().showMsg("退出系统失败");
                    }

                    @Override
                    public void success() {
                        ToastUtil.getInstance().showMsg("已经成功退出系统");
                        CommonUtil.getInstance().login(WebViewActivity.this, null);
                        finish();
                    }
                });
                break;
        }
    }

    //录制视频
    private void getEnsureVideo(HashMap<String, String> map) {
        //获取视频
        busiId = map.get("busiId");
        // Kept in fields because uploadVideo reads busiId and cerNo only after recording (request
        // 20) and preview (request 30) finish.
        cerNo = map.get("cerNo");
        Intent videoIntent = new Intent(this, GetVideoActivity.class);
        startActivityForResult(videoIntent, 20);
    }

    // 获取身份证的方法
    private void getIDCard(final HashMap<String, String> map) {
        final String indexStr = map.get("index");
        inputId = map.get("inputId");

        // Same two-item selector as openChooser, but cancel here does not touch
        // mUploadCallbackAboveL because this flow is not a page file input. The camera path
        // returns under 59 and the gallery under CHOOSE_PHOTO_CODE, and both end in getIDCardSucc.
        List<String> list = new ArrayList<>(2);
        list.add("拍照");
        list.add("图库选择");

        SelectorPop pop = new SelectorPop(this, list);
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        pop.setOutsideTouchable(false);
        pop.setClick(new SelectorPop.OnClick() {
            @Override
            public void cancel() {
                pop.dismiss();
            }

            @Override
            public void selector(String selector) {
                hasChoose = true;
                pop.dismiss();
                if (list.get(0).equals(selector)) {
                    String zzlx = map.get("zzlx");
                    Intent intent = new Intent(WebViewActivity.this, GetIDCardActivity.class);
                    intent.putExtra("index", Integer.parseInt(indexStr));
                    intent.putExtra("zzlx", zzlx);
                    startActivityForResult(intent, 59);
                } else {

                    PictureSelector.create(WebViewActivity.this)
                            .openGallery(PictureMimeType.ofImage())
                            .selectionMode(PictureConfig.SINGLE)
                            .previewImage(true)
                            .isCamera(false)
                            .isGif(false)
                            .forResult(CHOOSE_PHOTO_CODE);
                }
            }
        });

    }

    /**
     * toOtherBusiType 跳转到其他业务模块
     *
     * @param map 业务map
     */
    private void toOtherBusiType(HashMap<String, String> map) {
        try {
            String busiType = map.get("busiType");
            String busiId = map.get("busiId");
            String serverUrl = SystemUtil.getSharedString("serverUrl");

            String url = Api.PROJECT_NAME + "/template/app/appQygl/index.html";

            webView.loadUrl(serverUrl + url + "?busiId=" + busiId + "&busiType=" + busiType);

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.getInstance().showMsg("数据异常");
        }
    }

    /**
     * preview 预览方法
     */
    private void preview(HashMap<String, String> map) {
        // The whole bridge map goes to PreviewActivity, which is started without a result.
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("map", map);
        startActivity(intent);
    }

    /**
     * uploadFile 上传文件
     */
    private void uploadFile(HashMap<String, String> map) {
        LogUtil.e("上传文件的参数：" + map.toString());
        String uploadType = map.get("uploadType");//上传方式
        String certype = map.get("certype");
        // Without an uploadType nothing is started and only a toast is shown.
        if (uploadType == null) {
            ToastUtil.getInstance().showMsg("数据异常");
            return;
        }

        // Both idcard screens report under request 0, whose flag and message are forwarded to the
        // page by upLoadStatus.
        if ("idcard".equals(uploadType)) {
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
        } else {
            Intent chooseIntent;
            boolean multiSelect = false;
            // Multi-select is enabled only for uploadType "datum" with uploadMore "1"; every other
            // non-idcard type picks a single file under request 1.
            if ("datum".equals(uploadType) && "1".equals(map.get("uploadMore"))) {
                multiSelect = true;
            } else if ("idcard".equals(uploadType) && certype != null && "1".equals(certype)) {

            }
            chooseIntent = ChooseFileActivity.newIntent(this, multiSelect);
            chooseIntent.putExtra("name", map.get("datumName"));
            startActivityForResult(chooseIntent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // Request 0 forwards the capture screen's flag and "value" message to the page
                    // unchanged.
                    boolean flag = data.getBooleanExtra("flag", false);
                    String msg = data.getStringExtra("value");
                    upLoadStatus(flag, msg);
                }
                break;
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    // Earlier picks are discarded first. An empty list returns without uploading,
                    // otherwise the paths are uploaded with the parameters still held in baseMap.
                    paths.clear();
                    ArrayList<FileInfo> list = data.getParcelableArrayListExtra("file_data_list");
                    if (list == null || list.size() == 0) return;
                    for (int i = 0; i < list.size(); i++) {
                        FileInfo info = list.get(i);
                        paths.add(info.getFile_path());
                    }
                    present.upLoadFile(baseMap, paths);
                }
                break;
            case 20:
                switch (resultCode) {
                    case 21:
                        // Result 21 is a finished recording. A missing "length" defaults to 1 and
                        // so counts as too short; under 3, for example 2, recording restarts under
                        // 20. An empty path is reported as a failure, and anything else opens the
                        // preview under 30.
                        int length = data.getIntExtra("length", 1);
                        String path = data.getStringExtra("path");
                        if (length < 3) {
                            ToastUtil.getInstance().showMsg("录制时间过短，请重新录制");
                            Intent videoIntent = new Intent(this, GetVideoActivity.class);
                            startActivityForResult(videoIntent, 20);
                            return;
                        }

                        if (TextUtils.isEmpty(path)) {
                            getVideoFail("视频保存出错");
                            return;
                        }
                        //录制成功跳转视频预览界面
                        Intent previewVideo = new Intent(this, VideoActivity.class);
                        previewVideo.putExtra("path", path);
                        startActivityForResult(previewVideo, 30);
                        break;
                    case 22:
                        getVideoFail("视频录制失败");
                        break;
                    case 23:
                        getVideoFail("录制取消");
                        break;
                    default:
                        getVideoFail("未知异常，视频录制失败");
                }
                break;
            // 视频预览回调
            case 30:
                switch (resultCode) {
                    // UPLOAD sends the previewed file with the busiId and cerNo saved by
                    // getEnsureVideo; RECORD_AGAIN restarts recording; other codes do nothing.
                    case VideoActivity.UPLOAD:
                        String basePath = data.getStringExtra("path");
                        uploadVideo(basePath);
                        break;
                    case VideoActivity.RECORD_AGAIN:
                        //继续录制
                        Intent video = new Intent(this, GetVideoActivity.class);
                        startActivityForResult(video, 20);
                        break;
                }
                break;

            case CHOOSE_PHOTO:   //选择照片的返回数据
                // With no page file input waiting, the result is dropped.
                if (mUploadCallbackAboveL == null) {
                    return;
                }
                if (resultCode == RESULT_OK && data != null) {
                    onActivityResultAboveL(data);
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                    mUploadCallbackAboveL = null;
                }
                break;
            case TAKE_PHOTO:
                if (mUploadCallbackAboveL == null) {
                    return;
                }
                // A camera app given EXTRA_OUTPUT may return no data, so the prepared imageUri is
                // sent; a returned data Uri takes its place.
                if (resultCode == RESULT_OK && imageUri != null) {
                    if (data != null && data.getData() != null) {
                        imageUri = data.getData();
                    }
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
                    mUploadCallbackAboveL = null;
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                    mUploadCallbackAboveL = null;
                }
                break;
            case CHOOSE_PHOTO_CODE:     //PictureSelector返回结果码
                List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                // The first selected item's path is used, and an empty selection is reported as
                // cancelled.
                if (list != null && list.size() > 0) {
                    String imagePath = list.get(0).getPath();
                    LogUtil.e("图片路径：" + imagePath);
                    getIDCardSucc(imagePath);
                } else {
                    ToastUtil.getInstance().showMsg("取消选择");
                }
                break;
            // 拍照结果
            case 59:
                switch (resultCode) {
                    // The three codes in each group are handled alike: 60/70/80 carry "picPath" to
                    // getIDCardSucc, 61/71/81 show a failure toast, 62/72/82 a cancel toast, and
                    // other codes are ignored.
                    case 60:
                    case 70:
                    case 80:
                        String picPath = data.getStringExtra("picPath");
                        getIDCardSucc(picPath);
                        break;
                    case 61:
                    case 71:
                    case 81:
                        ToastUtil.getInstance().showMsg("照片拍摄失败");
                        break;
                    case 62:
                    case 72:
                    case 82:
                        ToastUtil.getInstance().showMsg("拍摄取消");
                        break;
                }
                break;

            case 100:
                // Only RESULT_OK continues. No data reloads the page; otherwise the returned path
                // is prefixed with serverUrl and PROJECT_NAME, so "/a.html" loads serverUrl +
                // PROJECT_NAME + "/a.html".
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (webView == null) {
                    return;
                }
                if (data == null) {
                    webView.reload();
                } else {
                    String url = data.getStringExtra("url");
                    String server = SystemUtil.getSharedString("serverUrl");
                    url = Api.PROJECT_NAME + url;
                    webView.loadUrl(server + url);
                }
                break;
            case 101:
                // This runs whenever data is present, whatever the result code. The fields are
                // overwritten so the next onPageFinished pushes the new values via loadUserInfo.
                // The dialog closes in onPageFinished or after mTime seconds. toOtherBusiType
                // reads only busiType and busiId from the map.
                if (webView == null) {
                    return;
                }
                if (data == null) {
                    return;
                }
                showDialog("加载中");
                userInfoPending = true;
                tag = data.getStringExtra("tag");
                busiType = data.getStringExtra("busiType");
                busiId = data.getStringExtra("busiId");
                regNo = data.getStringExtra("regNo");
                HashMap<String, String> map = new HashMap<>(4);
                map.put("tag", tag);
                map.put("busiType", busiType);
                map.put("busiId", busiId);
                map.put("regNo", regNo);

                toOtherBusiType(map);
                break;
            case 899://手机手写签名的返回
                dealWithMobileHandWriteSignResult(resultCode, data);
                break;
            case 999://CA签名的返回
                dealWithMobileCASignResult(resultCode, data);
                break;
            case 299://扫码认证返回
                dealWithQrCodeRealCertifyResult(resultCode);
                break;
            case 199://实名认证返回
                dealwithMobileRealCertifyResult(resultCode, data);
                break;
        }
    }

    /**
     * uploadVideo 视频认证上传方法
     *
     * @param path 视频路径
     */
    private void uploadVideo(String path) {
        // The dialog field is replaced, and closeDialog closes it on either outcome; "03" and
        // Config.AREA are passed to the upload as they stand.
        dialog = new LoadingDialog(this, "上传中");
        dialog.show();
        SignUtil.getUtil().upLoadCertVideo(this, Config.AREA, busiId, cerNo, path, "03", new MessageCallback<String, String>() {
            @Override
            public void success(String msg) {
                closeDialog();
                ToastUtil.getInstance().showMsg(msg);
                // The screen may be gone by the time the upload ends.
                if (webView != null) {
                    webView.reload();
                }
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                ToastUtil.getInstance().showMsg(msg);
            }
        });
    }

    /**
     * closeDialog 关闭dialog
     */
    private void closeDialog() {
        // Unlike dismissDialog, this leaves mHandler's pending auto-dismiss callbacks in place.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * getVideoFail 上传视频失败提示
     *
     * @param msg 失败详情
     */
    private void getVideoFail(String msg) {
        ToastUtil.getInstance().showMsg(msg);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(Intent intent) {
        // ClipData items fill the array, but a non-null data string replaces it with one Uri. So
        // three clip items plus a data Uri reach the page as one entry, and neither gives null,
        // which the page sees as cancelled.
        Uri[] results = null;
        if (intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    /**
     * ifNeedAdd 是否需要添加按钮
     */
    private void ifNeedAdd() {
        if (webView == null) {
            return;
        }
        // evaluateJavascript returns the result JSON-encoded; the text "null" hides and disables
        // the add button. Any other value is stored in methodName, and a later "null" only hides
        // the button without clearing it.
        webView.evaluateJavascript("javascript:ifNeedAdd()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                LogUtil.e("是否需要加号：" + value);
                if ("null".equals(value) || value == null) {
                    ivAdd.setClickable(false);
                    ivAdd.setVisibility(View.INVISIBLE);
                } else {
                    WebViewActivity.this.methodName = value;
                    ivAdd.setClickable(true);
                    ivAdd.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * postFileName 回调JS的方法
     *
     * @param filePath 文件路径
     */
    private void postFileName(String filePath) {
        if (webView == null) return;
        // The path is placed inside single quotes as the argument of the page's chooseFileName();
        // its return value is ignored.
        webView.evaluateJavascript("javascript:chooseFileName('" + filePath + "')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    /**
     * queryDatabase 匹配本地字典
     *
     * @param params 参数
     */
    private void queryDatabase(HashMap<String, String> params) {
        if (webView == null) return;
        try {
            // The lookup result string is passed inside single quotes to the page's dataFromApp().
            // On an exception only a log line is written and the page receives nothing.
            String result = present.queryDatabase(params);
            LogUtil.e("根据：" + params.get("table") + ",查询到的内容：" + result);

            webView.evaluateJavascript("javascript:dataFromApp('" + result + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("数据库查询失败");
        }
    }

    /**
     * loadUserInfo 这里加载用户信息,返回web端的Tag为 index /0/ 申请材料类型/业务类型
     */
    public void loadUserInfo() {
        // Runs only while userInfoPending is set. The page's loginSuccess must read its arguments
        // in this order: user, token, tag, busiId, regNo, busiType, flowType, with flowType
        // defaulting to "02".
        if (!userInfoPending || webView == null) return;
        String user = SystemUtil.getSharedString("user");
        String finalTag = tag == null ? "index" : tag;
        String finalRegNo = regNo == null ? "0" : regNo;
        String finalBusiId = busiId == null ? "0" : busiId;
        String finalBusiType = busiType == null ? "0" : busiType;
        String token = SystemUtil.getSharedString("token");
        String flowType = SystemUtil.getSharedString("flowType", "02");

        webView.evaluateJavascript("javascript:loginSuccess('" + user + "','" + token + "','" + finalTag + "','" + finalBusiId + "','" + finalRegNo + "','" + finalBusiType + "','" + flowType + "')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
        // Cleared as soon as the call is queued, not when the page finishes handling it.
        userInfoPending = false;
    }

    /**
     * getIdCardSucc 上传身份证
     *
     * @param path 图片路径
     */
    public void getIDCardSucc(String path) {
        if (TextUtils.isEmpty(path)) {
            ToastUtil.getInstance().showMsg("获取图片失败");
            return;
        }
        try {
            File file = new File(path);

            LogUtil.e("压缩前值：" + file.length());

            // The limit comes from shared "max_image_size", default 600*1024 = 614400 bytes. An
            // 800 KB file (819200 bytes) is compressed to at most 720 px high at quality 100,
            // while a 500 KB file is sent as is.
            if (file.length() > SystemUtil.getSharedInt("max_image_size", 600 * 1024)) {
                file = new CompressHelper.Builder(this)
                        .setMaxHeight(720f)
                        .setQuality(100)
                        .build()
                        .compressToFile(file);
                LogUtil.e("压缩后值：" + file.length());
            }

            JsonObject jsonObject = new JsonObject();
            // The image is sent as a base64 data URI inside a JSON object passed to returnImage().
            // Any exception along the way, including a WebView already destroyed, ends in the
            // failure toast.
            jsonObject.addProperty("data", "data:image/jpg;base64," + AppUtils.getInstance().imageToBase64(file.getAbsolutePath()));
            if (!TextUtils.isEmpty(inputId)) {
                jsonObject.addProperty("inputId", inputId);
            }

            String jString = jsonObject.toString();
            webView.evaluateJavascript("javascript:returnImage('" + jString + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.getInstance().showMsg("图片上传失败");
        }
    }

    /**
     * webBack 返回方法
     */
    public void webBack() {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("backButton()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                LogUtil.e("返回值：" + s);
                if (s.contains("closeWeb")) {
                    finish();
                } else if ("null".equals(s) || "".equals(s)) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                } else {
                    if (s.contains("http://") || s.contains("https://")) {
                        webView.loadUrl(new Gson().fromJson(s, String.class));
                    }
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Stores the WebView's back/forward state in the bundle passed to this persistable-state
        // overload.
        webView.saveState(outState);
    }

    /**
     * setProgressBar 设置进度条的长度
     *
     * @param percent 百分比
     */
    private void setProgressBar(float percent) {
        if (webView == null) return;
        // Sets the bar width as a fraction of the WebView width; for example 1080 px × 0.5 gives
        // 540 px.
        int width = webView.getWidth();

        ViewGroup.LayoutParams lp;
        lp = progressBar.getLayoutParams();
        lp.width = (int) (width * percent);
        progressBar.setLayoutParams(lp);

    }

    @OnClick({R.id.iv_back, R.id.iv_close, R.id.iv_add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_add:
                if (webView == null) return;
                if (methodName != null) {
                    //初始化调用方法
                    String method = methodName.substring(1, methodName.length() - 1);
                    webView.evaluateJavascript(method + "()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                } else {
                    String serverURL = SystemUtil.getSharedString("serverUrl");
                    webView.loadUrl(serverURL + "/template/app/appQygl/index.html?token=" + SystemUtil.getSharedString("token"));
                }
                break;
            case R.id.iv_back:
                webBack();
                break;
        }
    }

    /**
     * initStatusBar 沉浸式状态栏
     */
    private void initStatusBar() {
        // Sizes the placeholder view to the status bar height at full width.
        int height = BaseUtil.getInstance().getStatusBarHeight(this);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    @Override
    protected int setViewId() {
        return R.layout.activity_web;
    }

    /**
     * onKeyDown 重写物理返回键的监听方法
     *
     * @param keyCode 键码
     * @param event   事件
     * @return 是否拦截 True为拦截 false 为不拦截
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and routed through webBack, so the page decides between
        // history, a new URL or closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is set to null after destroy; the webView == null checks elsewhere rely on
        // this to skip callbacks that arrive late.
        webView.stopLoading();
        present.destroy();
        webView.destroy();
        webView = null;
        if (mHandler != null) {
            mHandler = null;
        }
        super.onDestroy();
    }

    public void showDialog(String msg) {
        // Uses the current mTime, which a previous showDialog bridge call with a time may have
        // changed.
        showDialog(msg, mTime);
    }

    public void showDialog(String msg, int time) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A dialog already showing is closed first, and an empty message becomes "加载中". The
        // auto-dismiss fires after time × 1000 ms, for example 13 gives 13000 ms.
        String value = TextUtils.isEmpty(msg) ? "加载中" : msg;
        dialog = new LoadingDialog(this, value);
        dialog.show();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        }, time * 1000);
    }

    /**
     * 公开方法关闭dialog
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * upLoadStatus 上传状态
     *
     * @param flag 是否上传成功
     * @param msg  返回信息
     */
    public void upLoadStatus(boolean flag, String msg) {
        if (webView != null) postUploadStatus(flag, msg);
    }

    private void postUploadStatus(boolean flag, String msg) {
        if (webView != null) {
            // The boolean is sent as the text 'true' or 'false', and the message inside single
            // quotes, to the page's upLoadStatus().
            webView.evaluateJavascript("javascript:upLoadStatus('" + flag + "','" + msg + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }


    /**
     * dealWithMobileCASignResult 手机CA签名的返回
     *
     * @param resultCode 结果码
     * @param data       返回数据
     */
    private void dealWithMobileCASignResult(int resultCode, Intent data) {
        // Result 999 reads the signed PDF details, makes sure the "zsgs" directory exists on
        // external storage, and shows a loading dialog through LoadingUtils. Result 998 shows a
        // failure toast, and other codes do nothing.
        if (resultCode == 999) {
            String pdfPath = data.getStringExtra("pdfName");
            String busiId = data.getStringExtra("busiId");
            String userId = data.getStringExtra("userId");
            String hztzs = data.getStringExtra("hztzs");
            String signModel = data.getStringExtra("signModel");
            int pageIndex = data.getIntExtra("pageIndex", 1);
            String x0 = data.getStringExtra("x0");
            String y0 = data.getStringExtra("y0");
            String x1 = data.getStringExtra("x1");
            String y1 = data.getStringExtra("y1");
            File newPath = new File(Environment.getExternalStorageDirectory().getPath() + "/zsgs");

            if (!newPath.exists()) {
                newPath.mkdirs();
            }

            if (hztzs != null && "hztzs".equals(hztzs)) {
                String token = data.getStringExtra("token");
            }

            LogUtil.e("签名完成开始上传PDF," + pdfPath);

            LoadingUtils.createLoadingDialog(this, "电子签名成功,开始上传材料,请稍后...");

        } else if (resultCode == 998) {
            Toast.makeText(this, "电子签名未成功请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused here and resumed in onRestart, that is, when the activity comes
        // back from being stopped.
        webView.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        webView.onResume();
    }


    /**
     * dealWithMobileHandWriteSignResult 手机手写签名的返回
     *
     * @param resultCode 结果码
     * @param data       返回数据
     */
    private void dealWithMobileHandWriteSignResult(int resultCode, Intent data) {
        // SIGNED and 66 both wait for the user to confirm the dialog before reloading the page.
        // SIGNED also forces portrait and delays the reload by 500 ms. Any other code shows a
        // toast and reloads at once.
        if (resultCode == HandSignActivity.SIGNED) {
            MsgUtil.getInstance().showDialog(this, "您已成功完成电子签名,请进行后续业务办理!", new MsgUtil.DialogCallBack() {
                @Override
                public void execEvent() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:window.location.reload();");
                        }
                    }, 500);
                }
            });
        } else if (resultCode == 66) {
            MsgUtil.getInstance().showDialog(this, "您已成功完成电子签名,请进行后续业务办理!", new MsgUtil.DialogCallBack() {
                @Override
                public void execEvent() {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:window.location.reload();");
                        }
                    });
                }
            });
        } else {
            Toast.makeText(this, "电子签名未成功请稍后重试!", Toast.LENGTH_LONG).show();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:window.location.reload();");
                }
            });
        }
    }

    /**
     * dealWithQrCodeRealCertifyResult 扫码认证的返回
     *
     * @param resultCode 结果码
     */
    private void dealWithQrCodeRealCertifyResult(int resultCode) {
        // 299 and 298 only pick the toast; every result code reloads the page.
        if (resultCode == 299) {
            Toast.makeText(this, "实名认证已成功", Toast.LENGTH_SHORT).show();
        } else if (resultCode == 298) {
            Toast.makeText(this, "实名认证未成功", Toast.LENGTH_SHORT).show();
        }

        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:window.location.reload();");
            }
        });
    }


    /**
     * dealwithMobileRealCertifyResult 实名认证的返回
     *
     * @param resultCode 结果码
     * @param data       返回数据 手机号码、callBackMethodName
     */
    private void dealwithMobileRealCertifyResult(int resultCode, Intent data) {
        // On 199 the page function named by "callBackMethodName" gets the phone number after the
        // dialog is confirmed; for example "onCert" and "123" give javascript:onCert('123');.
        // Other codes show a toast and leave the page as is.
        if (resultCode == 199) {
            String callBack = data.getStringExtra("callBackMethodName");
            String phone = data.getStringExtra("phone");
            MsgUtil.getInstance().showDialog(this, "实名认证成功,请进行后续业务办理!", new MsgUtil.DialogCallBack() {
                @Override
                public void execEvent() {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:" + callBack + "('" + phone + "');");
                        }
                    });
                }
            });
        } else {
            Toast.makeText(this, "实名认证未成功,请检测信息填写是否正确,稍后重试!", Toast.LENGTH_LONG).show();
        }
    }

}

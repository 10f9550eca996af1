/*
 * Lets the user take or pick one photo of an identity document, preview it, and upload it to the
 * server as Base64, then closes with a result code for the caller. initView reads uuid, zzlx,
 * busiId and areaCode from the launching intent. Tapping the image opens SelectorPop, and its
 * choice goes to getPhoto, which starts either the camera or the PictureSelector gallery;
 * onActivityResult stores the image in tempFile and shows it. Submitting runs uploadInfo, which
 * shrinks large files, posts them through AppUtils.doVolley and passes the reply to uploadSucc,
 * uploadFail or uploadCancel, which close the loading dialog and finish with 71, 72 or 73.
 * tempFile is the shared state and is kept in the saved-instance bundle across recreation.
 */
package com.fentador.qcdzhapp.web.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.nanchen.compresshelper.CompressHelper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.fentador.qcdzhapp.weigt.SelectorPop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 证照上传
 */
public class PaperUploadActivity extends BaseActivity {

    /**
     * Copied from intent extras in initView; the first three are sent with the upload, and
     * areaCode picks the server address.
     */
    private String uuid, zzlx, busiId, areaCode;
    /**
     * The image to upload, set when the camera starts or when a gallery result arrives, and
     * replaced by the compressed copy in uploadInfo; null means nothing has been chosen yet.
     */
    private File tempFile;
    /**
     * Created on the first tap and reused afterwards.
     */
    private SelectorPop pop;

    /**
     * getPhoto compares the chosen item with element 0, so the camera entry must stay first; any
     * other entry opens the gallery.
     */
    private List<String> list = new ArrayList<String>() {{
        add("拍照");
        add("从相册选择上传");
    }};
    /**
     * Request codes that onActivityResult uses to tell camera results from gallery results.
     */
    public static final int PHOTO_CODE = 0x0b, CHOOSE_CODE = 0x0c;
    /**
     * While this dialog is showing, onKeyDown passes the back key to the superclass instead of
     * cancelling.
     */
    private LoadingDialog dialog;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_paper)
    ImageView ivPaper;

    @Override
    protected int setViewId() {
        return R.layout.activity_paper_upload;
    }

    @Override
    protected void initView() {
        tvTitle.setText("证件上传");

        Intent intent = getIntent();
        zzlx = intent.getStringExtra("zzlx");
        uuid = intent.getStringExtra("uuid");
        busiId = intent.getStringExtra("busiId");
        areaCode = intent.getStringExtra("areaCode");
        if (areaCode == null) {
            areaCode = Config.AREA;
        }
    }

    @OnClick({R.id.iv_back, R.id.iv_paper, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                uploadCancel();
                break;
            case R.id.iv_paper:
                showChoose();
                break;
            case R.id.btn_submit:
                uploadInfo();
                break;
            default:
                uploadFail("未知错误");
                break;
        }
    }

    private void showChoose() {
        if (pop == null) {
            pop = new SelectorPop(this, list);
        }

        // The click listener is set again on every show, and both callbacks dismiss the pop before
        // acting.
        pop.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        pop.setClick(new SelectorPop.OnClick() {
            @Override
            public void cancel() {
                pop.dismiss();
            }

            @Override
            public void selector(String item) {
                pop.dismiss();
                getPhoto(item);
            }
        });
    }

    private void getPhoto(String item) {
        // Matched without regard to case against the camera entry.
        if (list.get(0).equalsIgnoreCase(item)) {
            // 拍照
            AcpOptions options = new AcpOptions.Builder()
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .build();

            // The storage write permission is requested first because the photo is written to
            // external storage; the camera only starts once it is granted.
            Acp.getInstance(this)
                    .request(options, new AcpListener() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // A new name from the current millisecond time under the zsgs folder,
                            // so each capture gets its own file.
                            tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zsgs/" + System.currentTimeMillis() + ".jpg");

                            File parentFile = tempFile.getParentFile();
                            // Creates the folder on first use so the camera app can write into it.
                            if (!parentFile.exists()) {
                                parentFile.mkdirs();
                            }

                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(PaperUploadActivity.this, "com.fentador.qcdzhapp.hi.fileprovider", tempFile);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri = Uri.fromFile(tempFile);
                            }

                            // EXTRA_OUTPUT makes the camera write the full image into tempFile, so
                            // the result intent carries no image and onActivityResult reads
                            // tempFile instead.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            startActivityForResult(intent, PHOTO_CODE);
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            ToastUtil.getInstance().showMsg("应用无入权限，无法进行拍操作");
                        }
                    });
        } else {
            // 从相册选择
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true)
                    .isCamera(false)
                    .isGif(false)
                    .forResult(CHOOSE_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored and tempFile keeps its value.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_CODE:
                    // tempFile here was set before the camera started, or restored from the bundle
                    // if the screen was recreated meanwhile.
                    LogUtil.e("证件路径：" + tempFile.getAbsolutePath());
                    Glide.with(this)
                            .load(tempFile)
                            .into(ivPaper);
                    break;
                case CHOOSE_CODE:
                    // Single selection mode, so only the first item is used; a cropped path takes
                    // precedence over the original.
                    List<LocalMedia> picList = PictureSelector.obtainMultipleResult(data);
                    if (picList != null && picList.size() > 0) {
                        LocalMedia localMedia = picList.get(0);
                        String path;
                        if (localMedia.isCut()) {
                            path = localMedia.getCutPath();
                        } else {
                            path = localMedia.getPath();
                        }

                        tempFile = new File(path);
                        Glide.with(this)
                                .load(tempFile)
                                .into(ivPaper);
                    }
                    break;
            }
        }
    }

    /**
     * Keeps the photo's path while the camera app is open, in case this screen is made again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tempFile != null) {
            outState.putString("tempFile", tempFile.getPath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the key written in onSaveInstanceState; when it is absent, tempFile is left as it
        // is.
        String path = savedInstanceState.getString("tempFile");
        if (path != null) {
            tempFile = new File(path);
        }
    }

    /**
     * 上传图片信息
     */
    @SuppressLint("HandlerLeak")
    private void uploadInfo() {
        // Without an image, a toast is shown and no dialog or request is started.
        if (tempFile == null) {
            ToastUtil.getInstance().showMsg("请先拍摄后再上传");
            return;
        } else {
            dialog = new LoadingDialog(this, "证件上传中");
            dialog.show();
        }

        // 获取服务器地址
        String appserver = AppUtils.getInstance().getAppserver(areaCode);

        // 构建地址
        String url = appserver + Api.CER_DISCERN;

        LogUtil.e("压缩前值：" + tempFile.length());
        // The limit comes from shared preferences and defaults to 60*10*1024 = 614,400 bytes; only
        // larger files are compressed.
        long maxImageSize = SystemUtil.getSharedInt("max_image_size", 60 * 10 * 1024);
        if (tempFile.length() > maxImageSize) {
            // Scales to at most 720 px wide at quality 90 and replaces tempFile with the new file,
            // so the Base64 step and any later submit use the smaller copy.
            tempFile = new CompressHelper
                    .Builder(this)
                    .setMaxWidth(720f)
                    .setQuality(90)
                    .build()
                    .compressToFile(tempFile);

            LogUtil.e("压缩后值：" + tempFile.length());
        }

        // 参数封装集合
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("zzlx", zzlx);
        params.put("busiId", busiId);

        // zzSize is the length of the Base64 string, not the file's byte size; e.g. a 3,000-byte
        // image gives 4,000 characters.
        String imageBase64 = AppUtils.getInstance().imageToBase64(tempFile.getAbsolutePath());
        params.put("zzPic", imageBase64);
        params.put("zzSize", "" + imageBase64.length());

        AppUtils.getInstance()
                .doVolley(url, params, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        Bundle data = msg.getData();
                        String value = data.getString("value");
                        LogUtil.e(value);

                        // 关闭进度框
                        closeDialog();

                        // 展示处理结果
                        if (msg.what == 1) {
                            try {
                                JSONObject jsonObject = new JSONObject(value);
                                // Read as a string, so {"success":true} gives "true" and succeeds;
                                // a missing key gives "false" and falls through to msg or the
                                // default text.
                                String isSuccess = jsonObject.optString("success", "false");
                                if (TextUtils.equals("true", isSuccess)) {
                                    uploadSucc();
                                } else {
                                    String errMsg = jsonObject.optString("msg", "上传失败");
                                    uploadFail(errMsg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                uploadFail("服务器数据异常");
                            }
                        } else {
                            uploadFail(value);
                        }
                        return true;
                    }
                }));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels the upload only while no loading dialog is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK && (dialog == null || !dialog.isShowing())) {
            uploadCancel();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void closeDialog() {
        // Checks the showing state, so calling this from the handler and again from the result
        // methods dismisses only once.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 上传成功
     */
    private void uploadSucc() {
        closeDialog();
        // Result 71 carries no data.
        setResult(71);
        finish();
    }

    /**
     * 上传失败
     */
    private void uploadFail(String msg) {
        closeDialog();
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        // Result 72 carries the error text in the "msg" extra.
        setResult(72, intent);
        finish();
    }

    /**
     * 取消上传
     */
    private void uploadCancel() {
        closeDialog();
        // Result 73 carries no data.
        setResult(73);
        finish();
    }
}

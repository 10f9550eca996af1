/*
 * Lets the user get one image, either from the camera, which writes straight to a new file on
 * external storage, or from PictureSelector's gallery. The image is shown in ivPhoto and then
 * uploaded with the caller's map as the form fields. The map from the intent must hold uploadUrl,
 * or the screen closes at once; its idcardName or datumName only labels the tip. photoFile holds
 * the current choice and each new pick replaces it. Before sending, upload compresses the file
 * when it is larger than the max_image_size preference.
 */
package com.fentador.qcdzhapp.upLoad;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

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

/**
 * One photo for a web page's upload: taken with the camera or picked from the gallery, then sent
 * with the page's parameters ("map") to serverUrl + PROJECT_NAME + map.uploadUrl. The result is
 * RESULT_OK with "flag" (uploaded or not) and "value" (the server's reply or the error), or
 * RESULT_CANCELED when the user backs out.
 */
public class TakePhotoActivity extends BaseActivity {

    /**
     * Request codes for onActivityResult: PHOTO_CODE marks the camera intent and CHOOSE_CODE marks
     * the gallery.
     */
    private static final int PHOTO_CODE = 0x0b, CHOOSE_CODE = 0x0c;

    /**
     * showChoose matches item 0 by its text to start the camera, and any other item opens the
     * gallery, so the order of these entries matters.
     */
    private final List<String> list = new ArrayList<String>() {{
        add("拍照");
        add("从相册选择上传");
    }};

    private ImageView ivPhoto;
    private SelectorPop pop;
    private LoadingDialog dialog;
    /**
     * The caller's fields, passed whole to upLoadFile as the form parameters; this includes
     * uploadUrl and the name keys.
     */
    private HashMap<String, String> map;
    private File cameraFile;//相机输出
    private File photoFile;//待上传的照片

    @Override
    protected int setViewId() {
        return R.layout.activity_take_photo;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvTip = findViewById(R.id.tv_tip);
        ivPhoto = findViewById(R.id.iv_photo);
        tvTitle.setText("证件上传");

        map = (HashMap<String, String>) getIntent().getSerializableExtra("map");
        // Without uploadUrl there is nowhere to send the photo, so the screen finishes before any
        // listener is set. No result is set, so the caller gets RESULT_CANCELED.
        if (map == null || TextUtils.isEmpty(map.get("uploadUrl"))) {
            ToastUtil.getInstance().showMsg("上传失败，数据丢失");
            finish();
            return;
        }
        // idcardName wins when it is not empty. For example, an empty idcardName with datumName
        // 营业执照 gives the tip 请拍摄或选择营业执照照片, and when both are empty the word 证件 is used.
        String name = !TextUtils.isEmpty(map.get("idcardName")) ? map.get("idcardName") : map.get("datumName");
        tvTip.setText("请拍摄或选择" + (TextUtils.isEmpty(name) ? "证件" : name) + "照片");

        // A single listener serves all three views and switches on the view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_back:
                        setResult(RESULT_CANCELED);
                        finish();
                        break;
                    case R.id.iv_photo:
                        showChoose();
                        break;
                    case R.id.btn_submit:
                        upload();
                        break;
                }
            }
        };
        findViewById(R.id.iv_back).setOnClickListener(listener);
        ivPhoto.setOnClickListener(listener);
        findViewById(R.id.btn_submit).setOnClickListener(listener);
    }

    private void showChoose() {
        // The pop is created once and reused, but setClick runs on every show and replaces the
        // previous handler.
        if (pop == null) {
            pop = new SelectorPop(this, list);
        }
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        pop.setClick(new SelectorPop.OnClick() {
            @Override
            public void cancel() {
                pop.dismiss();
            }

            @Override
            public void selector(String item) {
                pop.dismiss();
                // The choice is compared with list item 0 by text, so renaming one entry without
                // the other sends every choice to the gallery.
                if (list.get(0).equals(item)) {
                    takePhoto();
                } else {
                    // Allows a single image, with no camera tile and no GIFs; the pick comes back
                    // under CHOOSE_CODE.
                    PictureSelector.create(TakePhotoActivity.this)
                            .openGallery(PictureMimeType.ofImage())
                            .selectionMode(PictureConfig.SINGLE)
                            .previewImage(true)
                            .isCamera(false)
                            .isGif(false)
                            .forResult(CHOOSE_CODE);
                }
            }
        });
    }

    /**
     * The camera writes to external zsgs/, which the FileProvider paths cover.
     */
    private void takePhoto() {
        // The target file is created only after the permission is granted, so a denial leaves
        // cameraFile as it was.
        Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        // A millisecond timestamp in the name gives each capture its own file, so
                        // a retake does not overwrite the previous one.
                        cameraFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zsgs/" + System.currentTimeMillis() + ".jpg");
                        File parent = cameraFile.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(TakePhotoActivity.this, "com.fentador.qcdzhapp.hi.fileprovider", cameraFile);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(cameraFile);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, PHOTO_CODE);
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        ToastUtil.getInstance().showMsg("应用无存储权限，无法进行拍照操作");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery leaves photoFile unchanged, so an earlier pick can still
        // be uploaded.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PHOTO_CODE:
                // The camera can return OK without writing anything, so the file must exist and be
                // non-empty before it is shown.
                if (cameraFile != null && cameraFile.exists() && cameraFile.length() > 0) {
                    showPhoto(cameraFile);
                } else {
                    ToastUtil.getInstance().showMsg("照片拍摄失败");
                }
                break;
            case CHOOSE_CODE:
                List<LocalMedia> picList = PictureSelector.obtainMultipleResult(data);
                if (picList != null && picList.size() > 0) {
                    LocalMedia media = picList.get(0);
                    // A cropped pick uses the cut path; otherwise the original path is used.
                    showPhoto(new File(media.isCut() ? media.getCutPath() : media.getPath()));
                }
                break;
        }
    }

    private void showPhoto(File file) {
        // The file shown last is the one that upload sends.
        photoFile = file;
        Glide.with(this).load(file).into(ivPhoto);
    }

    @SuppressLint("HandlerLeak")
    private void upload() {
        if (photoFile == null) {
            ToastUtil.getInstance().showMsg("请先拍摄后再上传");
            return;
        }
        File file = photoFile;
        // The default threshold is 1024 * 600 = 614400 bytes, and the max_image_size preference
        // can override it. For example, a 900 KB photo is over the limit and is compressed to at
        // most 720 px wide at quality 100.
        if (file.length() > SystemUtil.getSharedInt("max_image_size", 1024 * 600)) {
            file = new CompressHelper.Builder(this).setMaxWidth(720.0f).setQuality(100).build().compressToFile(file);
        }
        LogUtil.e("上传大小：" + file.length());
        List<File> files = new ArrayList<>(1);
        files.add(file);
        // The host comes from the serverUrl preference, not from the map; Api.PROJECT_NAME and
        // then uploadUrl are appended to it.
        String url = SystemUtil.getSharedString("serverUrl") + Api.PROJECT_NAME + map.get("uploadUrl");
        dialog = new LoadingDialog(this, "文件上传中...");
        dialog.show();
        // This Handler is created in a click callback, so it runs on the main thread and can close
        // the dialog and finish the screen.
        AppUtils.getInstance().upLoadFile(this, url, files, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        closeDialog();
                        ToastUtil.getInstance().showMsg("文件上传成功");
                        uploadFinish(true, msg.getData().getString("value"));
                        break;
                    // Progress messages are only logged, and the dialog stays up until a what of 1
                    // or an error arrives.
                    case 2:
                        LogUtil.e("文件上传进度：" + msg.getData().getFloat("progress"));
                        break;
                    // Any other what counts as a failure. The caller still receives RESULT_OK, but
                    // with flag false and the error text.
                    default:
                        closeDialog();
                        String value = msg.getData().getString("value");
                        ToastUtil.getInstance().showMsg("文件上传失败，请稍后再试");
                        uploadFinish(false, TextUtils.isEmpty(value) ? "文件上传失败" : value);
                        break;
                }
            }
        });
    }

    /**
     * RESULT_OK means the upload ended one way or the other; flag tells success from failure.
     */
    private void uploadFinish(boolean flag, String value) {
        Intent intent = new Intent();
        intent.putExtra("flag", flag);
        intent.putExtra("value", value);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Guards on isShowing so onDestroy can call it even after an upload reply has already closed
     * the dialog.
     */
    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first back press closes an open picker, and only a later back press leaves with
            // RESULT_CANCELED.
            if (pop != null && pop.isShowing()) {
                pop.dismiss();
                return true;
            }
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Closed before destruction so a dialog shown during an upload is not left on a window
        // that is going away.
        closeDialog();
        super.onDestroy();
    }
}

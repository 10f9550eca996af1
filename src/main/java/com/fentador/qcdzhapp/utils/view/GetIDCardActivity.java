/*
 * A capture screen for ID document and self photos: a CameraView takes the picture, the bytes are
 * cropped to the rectangle drawn by the CameraTopRectView overlay, turned by a matrix and written
 * as a JPEG into the app's private files directory. initView reads which side to shoot ("index")
 * and the certificate type, sets the overlay shape and tip texts, and fixes the output path. A tap
 * on the shutter runs the crop and save inside the camera callback. Every outcome (saved, failed,
 * back pressed) ends in a result code chosen by index, followed by finish().
 */
package com.fentador.qcdzhapp.utils.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fentador.qcdzhapp.IDCardCertify.cammera.CameraTopRectView;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.weigt.CameraView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 公共拍照页面
 */
public class GetIDCardActivity extends BaseActivity {
    @BindView(R.id.camera_view)
    CameraView cameraView;

    // 拍照路径
    private String path;

    // 标识 0为人像面，1为国徽面，2为本人照片
    private int index;

    // 证件类型
    private String certType;

    // 覆盖层
    private CameraTopRectView coverView;

    @Override
    protected int setViewId() {
        return R.layout.activity_get_photo;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        index = intent.getIntExtra("index", 0);
        certType = intent.getStringExtra("zzlx");
        coverView = findViewById(R.id.rectOnCamera);
        // Built once per screen from the current time in milliseconds; the same path is handed to
        // getPhoto, overwritten by the cropped image and returned to the caller as "picPath".
        path = getFilesDir() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg";

        TextView tip_title = findViewById(R.id.tip_title);
        TextView tip_content = findViewById(R.id.tip_content);

        // Only certificate type "1" gets an overlay shaped by index and its own tips; any other
        // type, null included, uses the generic TYPE_OTHER frame. An index outside 0 to 2 leaves
        // the tip views with their layout text.
        if(TextUtils.equals("1", certType)){
            coverView.setCameraTopType(index);
            switch (index) {
                case 0:
                    // 人像面
                    tip_title.setText(R.string.take_photo_z);
                    tip_content.setText(R.string.take_photo_z_tip);
                    break;
                case 1:
                    // 国徽面
                    tip_title.setText(R.string.take_photo_f);
                    tip_content.setText(R.string.take_photo_f_tip);
                    break;
                case 2:
                    // 本人
                    tip_title.setText(R.string.take_photo_with_people);
                    tip_content.setText(R.string.take_photo_with_people_tip);
                    break;
            }
        }else {
            coverView.setCameraTopType(CameraTopRectView.TYPE_OTHER);
            // Only indices 0 and 1 set tips in this branch, both with the same content text; index
            // 2 keeps the layout's text.
            switch (index) {
                case 0:
                    // 人像面
                    tip_title.setText(R.string.take_idCard_z);
                    tip_content.setText(R.string.take_idCard_tip);
                    break;
                case 1:
                    // 国徽面
                    tip_title.setText(R.string.take_idCard_f);
                    tip_content.setText(R.string.take_idCard_tip);
                    break;
            }
        }


    }

    @OnClick(R.id.photo_view)
    public void onViewClicked() {
        cameraView.getPhoto(this, path, new MessageCallback<byte[], String>() {
            @Override
            public void success(byte[] bytes) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                LogUtil.e("原始照片，width:" + width + "，height:" + height);
                // 屏幕宽高
                int scWidth = BaseUtil.getInstance().getScreenWidth(GetIDCardActivity.this);
                int scHeight = BaseUtil.getInstance().getScreenHeight(GetIDCardActivity.this);
                // A taller-than-wide bitmap lines up with the portrait screen, so overlay x maps
                // to bitmap x and overlay y to bitmap y; otherwise the bitmap is taken as lying on
                // its side and the axes are crossed.
                if (height > width) {
                    // Ratio of bitmap pixels to screen pixels on each axis; for example, a
                    // 2160x3840 photo on a 1080x1920 screen gives 2.0 and 2.0.
                    float widthScale = (float) width / (float) scWidth;
                    float heightScale = (float) height / (float) scHeight;
                    LogUtil.e("缩小比例，width:" + widthScale + "，height:" + heightScale);
                    /*
                     * 切割的坐标 切割后的宽度 切割后的高度
                     */
                    float cutLeft = coverView.getRectLeft() * widthScale;
                    float cutTop = coverView.getRectTop() * heightScale;
                    // Continuing the example with an overlay rect of left 100, top 300, right 980
                    // and bottom 860 gives cutLeft 200, cutTop 600, cutWidth 1760 and cutHeight
                    // 1120; the int casts drop any fraction.
                    float cutWidth = (coverView.getRectRight() - coverView.getRectLeft()) * widthScale;
                    float cutHeight = ((coverView.getRectBottom() - coverView.getRectTop())) * heightScale;
                    LogUtil.e("切割坐标：" + cutLeft + "，" + cutTop + "，bitmap范围:" + cutWidth + "," + cutHeight);
                    Bitmap cutBitmap = Bitmap.createBitmap(bitmap, (int) (cutLeft), (int) (cutTop), (int) cutWidth,
                            (int) cutHeight);

                    Matrix rotateAndFlipMatrix = new Matrix();
                    // In this branch every index except 3 is turned 270 degrees; index 3 keeps the
                    // crop as cut.
                    if(!TextUtils.equals(""+index,"3")){
                        rotateAndFlipMatrix.preRotate(270f);
                    }

                    Bitmap newBitmap = Bitmap.createBitmap(cutBitmap, 0, 0, cutBitmap.getWidth(), cutBitmap.getHeight(), rotateAndFlipMatrix, true);

                    File pFile = new File(path);
                    // FileOutputStream truncates, so this replaces whatever is already at path. The
                    // stream is closed on a failed write too.
                    try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(pFile))) {
                        // Quality 100 is the highest JPEG setting. The rotated bitmap is recycled
                        // before the result goes back, since only the file path is returned.
                        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        newBitmap.recycle();
                        getPhotoSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                        getPhotoFail();
                    }
                } else {
                    // Here the bitmap's height is set against the screen width and its width
                    // against the screen height; for example, a 3840x2160 photo on a 1080x1920
                    // screen gives 2160/1080 = 2.0 and 3840/1920 = 2.0.
                    float widthScale = (float) height / (float) scWidth;
                    float heightScale = (float) width / (float) scHeight;
                    LogUtil.e("缩小比例，width:" + widthScale + "，height:" + heightScale);
                    float cutLeft = coverView.getRectLeft() * widthScale;
                    float cutTop = coverView.getRectTop() * heightScale;
                    // Width and height swap too, so the overlay's vertical extent becomes the crop
                    // width. With the earlier rect this gives cutWidth (860-300)*2 = 1120 and
                    // cutHeight (980-100)*2 = 1760.
                    float cutWidth = (coverView.getRectBottom() - coverView.getRectTop()) * heightScale;
                    float cutHeight = (coverView.getRectRight() - coverView.getRectLeft()) * widthScale;
                    // The crop starts at x = cutTop and y = cutLeft, so the example cuts 1120x1760
                    // pixels from (600, 200), which lies inside the 3840x2160 bitmap.
                    LogUtil.e("切割坐标：" + cutLeft + "，" + cutTop + "，bitmap范围:" + cutWidth + "," + cutHeight);
                    Bitmap cutBitmap = Bitmap.createBitmap(bitmap, (int) (cutTop), (int) (cutLeft), (int) cutWidth,
                            (int) cutHeight);

                    Matrix rotateAndFlipMatrix = new Matrix();
                    // This is the reverse of the portrait branch: only index 3 is turned 270
                    // degrees here.
                    if(TextUtils.equals(""+index,"3")){
                        rotateAndFlipMatrix.preRotate(270f);
                    }

                    Bitmap newBitmap = Bitmap.createBitmap(cutBitmap, 0, 0, cutBitmap.getWidth(), cutBitmap.getHeight(), rotateAndFlipMatrix, true);


                    File pFile = new File(path);
                    try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(pFile))) {
                        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        newBitmap.recycle();
                        getPhotoSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                        getPhotoFail();
                    }
                }
            }

            @Override
            public void fail(String s) {
                // A failure reported by the camera view returns the same code as a failed save.
                getPhotoFail();
            }
        });
    }

    /**
     * 点击系统返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the caller gets a cancel code rather than the default
        // RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getPhotoCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 拍摄失败
     */
    private void getPhotoFail() {
        // The codes follow one pattern: 60s for index 0, 70s for index 1 and 80s for any other
        // index. The last digit is 0 for success, 1 for failure and 2 for cancel.
        if (index == 0) {
            // 人像面
            setResult(61);
        } else if (index == 1) {
            // 国徽面
            setResult(71);
        } else {
            // 本人
            setResult(81);
        }
        finish();
    }

    /**
     * 拍摄成功
     */
    private void getPhotoSuccess() {
        Intent intent = new Intent();
        intent.putExtra("picPath", path);
        // Only success attaches an Intent, which carries the path under "picPath".
        if (index == 0) {
            // 人像面
            setResult(60, intent);
        } else if (index == 1) {
            // 国徽面
            setResult(70, intent);
        } else {
            // 本人
            setResult(80, intent);
        }
        finish();
    }

    /**
     * 取消拍摄
     */
    private void getPhotoCancel() {
        if (index == 0) {
            // 人像面
            setResult(62);
        } else if (index == 1) {
            // 国徽面
            setResult(72);
        } else {
            // 本人
            setResult(82);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The null check and the clearing of the field make the release happen at most once.
        if (cameraView != null) {
            cameraView.release();
            cameraView = null;
        }

        super.onDestroy();
    }
}

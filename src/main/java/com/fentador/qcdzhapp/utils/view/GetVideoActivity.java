/*
 * Records a clip from the front camera, previewed in a TextureView, and returns its path and
 * length to the caller. initView wires the listeners and asks for camera and microphone
 * permission. Once both the surface and the camera permission exist, openCamera starts the
 * preview. The CircleButton drives recording: start() builds and starts a MediaRecorder on the
 * unlocked camera, and over() either keeps the file or discards a short one and reopens the
 * camera. The camera, recorder, surface and output path are shared fields, and onDestroy releases
 * whatever is still held.
 */
package com.fentador.qcdzhapp.utils.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import androidx.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.CircleButton;

import java.io.File;
import java.io.IOException;

/**
 * 公共录像页面
 */
public class GetVideoActivity extends BaseActivity implements TextureView.SurfaceTextureListener, CircleButton.Listener, View.OnClickListener {

    private Camera camera;
    private TextureView textureView;
    private CircleButton recordBtn;
    private MediaRecorder mediaRecorder;
    private Camera.Parameters parameters; // 相机参数

    private final static String TAG = "Video";

    /**
     * Set afresh on each record() call and read by stop, by the short-clip discard and by
     * getSuccess.
     */
    private String tempPath;
    /**
     * Id of the camera last opened; record() uses it to pick the orientation hint.
     */
    private int current_camera;
    /**
     * Kept so that a late permission grant, or a retry after a short clip, can reopen the camera
     * on the same surface.
     */
    private SurfaceTexture surface;
    private ImageView ivBack;

    @Override
    protected int setViewId() {
        return R.layout.activity_get_video;
    }

    @Override
    protected void initView() {
        textureView = findViewById(R.id.textureView);
        recordBtn = findViewById(R.id.circleBtn);
        ivBack = findViewById(R.id.iv_back);
        if (textureView != null) {
            textureView.setSurfaceTextureListener(this);
        }

        // 判断是否要请求权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If either permission is missing, both are requested, and the answer arrives in
            // onRequestPermissionsResult.
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1);
            }
        }

        recordBtn.setListener(this);
        ivBack.setOnClickListener(this);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result, CAMERA, is checked. A surface that came before the grant gets the
        // camera now; a later one opens it in onSurfaceTextureAvailable. Without it the screen fails.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (surface != null) {
                openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, surface);
            }
        } else {
            getFail();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.surface = surface;

        // Both this and the retry after a short recording open the front camera, this one only once
        // the camera permission is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Asks for a focus pass whenever the surface size changes; once focus succeeds,
        // cancelAutoFocus ends that focus operation.
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    camera.cancelAutoFocus();
                }
            }
        });
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false leaves releasing the SurfaceTexture to the app rather than to the
        // TextureView.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void openCamera(int index, SurfaceTexture surface) {
        this.current_camera = index;
        // A camera already open (a short recording, a surface made again) is let go first.
        if (camera != null) {
            camera.release();
        }
        camera = Camera.open(index);
        parameters = camera.getParameters();

        try {
            // Only a size the camera offers; otherwise setParameters throws and its default stays.
            if (parameters.getSupportedPreviewSizes().contains(camera.new Size(1920, 1080))) {
                parameters.setPreviewSize(1920, 1080);
            }
            camera.setParameters(parameters);
            // Turns only the displayed preview 90 degrees for the portrait screen, which is why
            // record() sets its own orientation hint for the file.
            camera.setDisplayOrientation(90);
            camera.setPreviewTexture(surface);
            camera.cancelAutoFocus();
        } catch (IOException e) {
            Log.d("bm", "onSurfaceTextureAvailable: IO异常");
        }
        camera.startPreview();
        textureView.setAlpha(1.0f);
    }

    public void record() {
        Log.d(TAG, "record: 开始录制");
        // The recorder is built and configured only when none exists. stop and the short-clip path
        // both release it and set it to null, so each recording gets a new one.
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder(); // 只是初始化，还未配置参数
            // The camera must be unlocked before MediaRecorder can use it; stop and the short-clip
            // path lock it again.
            camera.unlock();
            mediaRecorder.setCamera(camera);

            // Sources are set before the output format, and the encoders after it, as
            // MediaRecorder requires.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//音频源
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);//视频源
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);//视频输出格式 MPEG_4
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);//音频格式
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);//视频录制格式
            mediaRecorder.setVideoSize(1280, 720);
            // 3 * 1024 * 1024 is 3,145,728 bits per second.
            mediaRecorder.setVideoEncodingBitRate(3 * 1024 * 1024);//视频编码比特率

            // Front camera clips are tagged for a 270-degree turn on playback and back camera
            // clips for 90; any other id gets no hint.
            if (current_camera == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mediaRecorder.setOrientationHint(270);
            } else if (current_camera == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mediaRecorder.setOrientationHint(90);
            }
        }
        // Clips go into a "video" folder in the app cache directory, created on first use, each
        // file named with the current time in milliseconds.
        File dirPath = new File(getCacheDir().getAbsolutePath() + File.separator + "video");
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        tempPath = dirPath.getPath() + File.separator + "VIDEO_" + System.currentTimeMillis() + ".mp4";
        mediaRecorder.setOutputFile(tempPath);
        try {
            // Only an IOException is caught here, and it is only printed, so the screen stays open
            // and waits for the button to end the take.
            mediaRecorder.prepare(); // 准备录像
            mediaRecorder.start(); // 开始录像
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop(int leng) {
        try {
            // An exception anywhere in lock, stop, reset or release ends the screen with the
            // failure code; on success the recorder is dropped and the length is returned.
            camera.lock();
            mediaRecorder.stop();//停止
            mediaRecorder.reset();//重置
            mediaRecorder.release();//释放资源
            mediaRecorder = null;
            LogUtil.e("录制成功，文件保存在：" + tempPath);
            getSuccess(leng);
        } catch (Exception e) {
            e.printStackTrace();
            getFail();
        }
    }

    @Override
    public void start() {
        record();
    }

    @Override
    public void over(int leng) {
        // A length of 3 or less counts as too short; for example, leng 3 discards the clip and
        // leng 4 returns it.
        if (leng > 3) {
            stop(leng);
        } else {
            ToastUtil.getInstance().showMsg("录制时间过短，请重新录制");
            try {
                // Stopping is tried on its own, so a stop that throws still lets the file be
                // deleted and the recorder released.
                camera.lock();
                mediaRecorder.stop();//停止
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                new File(tempPath).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaRecorder.reset();//重置
            mediaRecorder.release();//释放资源
            mediaRecorder = null;
            // openCamera releases the camera in use and opens the front camera again on the saved
            // surface, ready for a new take.
            openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, surface);
        }

    }

    /**
     * 点击系统返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 取消拍摄
     */
    private void getCancel() {
        // The result codes are 21 for success with "length" and "path", 22 for failure and 23 for
        // cancel, which both the back key and the back icon give.
        setResult(23);
        finish();
    }

    /**
     * 拍摄失败
     */
    private void getFail() {
        setResult(22);
        finish();
    }

    /**
     * 拍摄成功
     */
    private void getSuccess(int length) {
        Intent intent = new Intent();
        intent.putExtra("length", length);
        intent.putExtra("path", tempPath);
        setResult(21, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view given this listener, so any click cancels.
        getCancel();
    }

    @Override
    protected void onDestroy() {
        // The recorder holds the unlocked camera, so it lets go first.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }
}

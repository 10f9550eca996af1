/*
 * Shows a three-second countdown and then runs the SDK's silent liveness check on camera preview
 * frames. The countdown in start and SDK initialisation in onPostCreate run in parallel, and
 * whichever finishes second sends message 1 to MyHandler, which starts detection. The countdown
 * also sets mStartInputData so onPreviewFrame passes frames to the SDK. mLivenessListener turns
 * face status into tips; on success it parks the first picture in SimpleImageStore and returns its
 * key and face box with RESULT_OK, and on failure it returns an SDK error code and notice.
 * mTipsView, mSenseCamera and mStartInputData come from AbstractSilentLivenessActivity.
 */
package com.obrilio.silent.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.sensetime.senseid.sdk.liveness.silent.FaceOcclusion;
import com.sensetime.senseid.sdk.liveness.silent.OnLivenessListener;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;
import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;
import com.obrilio.silent.R;
import com.obrilio.silent.util.ActivityUtils;
import com.obrilio.silent.util.AppUtils;
import com.obrilio.silent.util.SimpleImageStore;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SilentLivenessActivity extends AbstractSilentLivenessActivity {
    private TextView tvMsg;
    /**
     * canStart is set once the SDK reports it is initialised, initStart once the countdown ends
     * first; both are read and written under the activity's monitor.
     */
    private boolean canStart = false;
    private boolean initStart = false;
    /**
     * Seconds left on the countdown; it is decremented on the UI thread after each number is
     * shown.
     */
    private int time = 3;
    /**
     * Single thread that runs the countdown ticks; it is shut down and cleared once the countdown
     * ends.
     */
    ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    /**
     * Minimum gap in milliseconds between tip updates in onFaceStatusChanged.
     */
    private static final int INTERVAL_TIME = 300;
    /**
     * Ticks once a second with no initial delay: the first three ticks show 3, 2 and 1 with a grow
     * animation, and the tick after time reaches 0 hides the text and hands over to detection
     * about three seconds after the call.
     */
    private void start() {
        tvMsg.setVisibility(View.VISIBLE);
        time = 3;
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (time <= 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvMsg.setVisibility(View.GONE);
                        }
                    });
                    // Checked and set under the activity's lock, as in onInitialized, so exactly
                    // one side sends message 1.
                    synchronized (SilentLivenessActivity.this) {
                        if (canStart) {
                            mHandler.sendEmptyMessage(1);
                        } else {
                            initStart = true;
                        }
                    }
                    // Sets the gate checked by onPreviewFrame; until then every preview frame is
                    // dropped.
                    mStartInputData = true;
                    executor.shutdownNow();
                    executor = null;
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvMsg.setText(String.valueOf(time));


                        ObjectAnimator objectAnimator =
                                ObjectAnimator.ofFloat(tvMsg, "textSize", 30f, 150f);
                        // The 900 ms animation ends before the next tick a second later.
                        objectAnimator.setDuration(900);
                        objectAnimator.start();


                        time--;
                    }
                });
                // MyHandler acts only on what 1, so these per-second 0 messages change nothing
                // there.
                mHandler.sendEmptyMessage(0);
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 防录屏采集
        if (!AppUtils.isApkInDebug(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The handler must exist before start, because the first tick runs at once on the executor
        // thread and sends to it.
        mHandler = new MyHandler(this);
        tvMsg = findViewById(R.id.tv_msg);

        start();


    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The SDK is given absolute paths to the license and model files in the app's external
        // files directory under assets.
        File assetsDir = getExternalFilesDir("assets");

        String licPath = new File(assetsDir, "SenseID_Silent_Liveness2.lic").getAbsolutePath();
        String detModelPath = new File(assetsDir, "M_Detect_Hunter_SmallFace.model").getAbsolutePath();
        String alignModelPath = new File(assetsDir, "M_Align_occlusion.model").getAbsolutePath();
        String qualityModelPath = new File(assetsDir, "M_Face_Quality.model").getAbsolutePath();
        String liveModelPath = new File(assetsDir, "M_Liveness_Cnn_half.model").getAbsolutePath();
        String antiliveModelPath = new File(assetsDir, "M_Liveness_Antispoofing.model").getAbsolutePath();
        // Initialisation reports back through mLivenessListener.onInitialized, which may arrive
        // before or after the countdown ends.
        SilentLivenessApi.init(this,
                licPath,
                detModelPath,
                alignModelPath,
                qualityModelPath,
                liveModelPath,
                antiliveModelPath,
                mLivenessListener);

        // 设置人脸距离范围
        SilentLivenessApi.setFaceDistanceRate(0.4f, 0.8f);

    }

    // 活体检测回调
    private OnLivenessListener mLivenessListener = new OnLivenessListener() {
        // Time of the last tip shown; it starts at 0, so the first status change passes the
        // throttle.
        private long lastStatusUpdateTime;

        @Override
        public void onInitialized() {
            // If the countdown ended first it left initStart set, so the start message is sent
            // from here instead.
            synchronized (SilentLivenessActivity.this) {
                canStart = true;
                if (initStart)
                    mHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onFaceStatusChanged(int trackingStatus, FaceOcclusion occlusionStatus, int distanceStatus,
                                        int brightNessStatus) {
            // 限制提示刷新频率，跟踪开始状态除外
            if (SystemClock.elapsedRealtime() - lastStatusUpdateTime < INTERVAL_TIME
                    && trackingStatus != 0) {
                return;
            }

            // The checks run in priority order and only the first match is shown; e.g. a face that
            // is both too close and too dark shows only the too-close tip.
            if (trackingStatus == 1) {
                mTipsView.setText(R.string.common_tracking_missed);
            } else if (distanceStatus == -1) {
                mTipsView.setText(R.string.common_face_too_close);
            } else if (trackingStatus == 2) {
                mTipsView.setText(R.string.common_tracking_out_of_bound);
            } else if (occlusionStatus != null && occlusionStatus.isOcclusion()) {
                // Example: brow and mouth both at status 2 give their two names joined by 、, which
                // fill the placeholder of common_tracking_covered.
                StringBuilder builder = new StringBuilder();
                boolean hasBlock = false;
                // 状态2表示已遮挡
                if (occlusionStatus.getBrowOcclusionStatus() == 2) {
                    builder.append(getString(R.string.common_tracking_covered_brow));
                    hasBlock = true;
                }
                if (occlusionStatus.getEyeOcclusionStatus() == 2) {
                    builder.append(hasBlock ? "、" : "").append(getString(R.string.common_tracking_covered_eye));
                    hasBlock = true;
                }
                if (occlusionStatus.getNoseOcclusionStatus() == 2) {
                    builder.append(hasBlock ? "、" : "").append(getString(R.string.common_tracking_covered_nose));
                    hasBlock = true;
                }
                if (occlusionStatus.getMouthOcclusionStatus() == 2) {
                    builder.append(hasBlock ? "、" : "").append(getString(R.string.common_tracking_covered_mouth));
                }
                mTipsView.setText(getString(R.string.common_tracking_covered, builder.toString()));
            } else if (brightNessStatus == -1) {
                mTipsView.setText(R.string.common_light_too_dark);
            } else if (brightNessStatus == 1) {
                mTipsView.setText(R.string.common_light_too_bright);
            } else if (distanceStatus == 1) {
                mTipsView.setText(R.string.common_face_too_far);
            } else {
                mTipsView.setText(R.string.common_detecting);
            }
            // Only displayed tips reset the throttle; skipped calls leave it unchanged.
            lastStatusUpdateTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void onSuccess(byte[] resultData, List pictures, List<Rect> faceRect) {
            // Input stops first so later frames do not reach the SDK while the activity finishes.
            mStartInputData = false;
            mIsCanceled = false;

            Intent intent = new Intent();
            intent.putExtra("result_deal_error_inner", false);
            if (pictures != null && !pictures.isEmpty()) {
                // Only the first picture and first face box are returned, and SilentCertActivity
                // crops the stored picture with that box.
                Bitmap livenessImage = BitmapFactory.decodeByteArray((byte[]) pictures.get(0), 0,
                        ((byte[]) pictures.get(0)).length);
                //定义保存key
                String imageName = "silent_liveness_image_" + System.currentTimeMillis();
                // Only the key, built from the current time, travels in the Intent; the bitmap
                // stays in the in-process store.
                SimpleImageStore.getInstance().put(imageName, livenessImage);
                //设置保存key给上一个Activity
                intent.putExtra("result_image_key", imageName);
                intent.putExtra("result_face_rect", faceRect.get(0));
            }
            // RESULT_OK is set even when pictures is empty, and SilentCertActivity then finds no
            // key and reports a failure.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public void onFailure(ResultCode error, byte[] resultData, List pictures, List<Rect> faceRect) {
            mStartInputData = false;
            mIsCanceled = false;

            Intent intent = new Intent();
            intent.putExtra("result_sdk_error_code", error.name());
            // Timeout, hack and detect-fail notices go back as result_info for the caller to show;
            // every other error is shown here, and result_info is left unset.
            switch (error) {
                case STID_E_TIMEOUT:
                case STID_E_HACK:
                case STID_E_DETECT_FAIL:
                    //使用业务SDK，任何业务数据不通过的情况，都要把这个情况传回给业务数据来处理结果
                    intent.putExtra("result_info", getErrorNotice(error));
                    intent.putExtra("result_deal_error_inner", false);
                    setResult(ActivityUtils.convertResultCode(error), intent);
                    break;
                default:
                    //用户输入错误或sdk内部错误直接透传
                    intent.putExtra("result_deal_error_inner", true);
                    showError(getErrorNotice(error));
                    setResult(ActivityUtils.convertResultCode(error), intent);
                    break;
            }
            finish();
        }
    };

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames that arrive before the countdown ends, or after onSuccess or onFailure clears the
        // flag, are dropped.
        if (!mStartInputData)
            return;

        int width = mSenseCamera.getPreviewSize().getWidth();
        int height = mSenseCamera.getPreviewSize().getHeight();

        // 输入数据
        // 参数：inputData，像素格式，图片尺寸，取图框区域，是否nv21Mirror，人脸orientation
        SilentLivenessApi.inputData(data, PixelFormat.NV21,
                new Size(width, height),
                mCameraPreviewView.convertViewRectToPicture(mOverlayView.getMaskBounds()),
                true,
                mSenseCamera.getRotationDegrees());

    }

    private MyHandler mHandler;

    /**
     * Holds the activity weakly so queued messages do not keep it alive, and ignores messages once
     * it is collected. Created in onCreate on the main thread, so SilentLivenessApi.start runs
     * there.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SilentLivenessActivity> mActivity;

        public MyHandler(SilentLivenessActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SilentLivenessActivity activity = mActivity.get();
            super.handleMessage(msg);
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        SilentLivenessApi.start();
                        break;
                }
            }
        }
    }

    @Override
    void reBegin(@Nullable ResultCode resultCode) {
        if (mLoadingView != null) {
            mLoadingView.clearAnimation();
            mLoadingView.setVisibility(View.GONE);
        }
        SilentLivenessApi.stop();
        mStartInputData = true;
        mIsCanceled = true;
        SilentLivenessApi.start();


        mTipsView.setText(null);
        Toast.makeText(SilentLivenessActivity.this,
                getString(R.string.common_silent_detect_again, resultCode == null ? "" : resultCode), Toast.LENGTH_SHORT)
                .show();
    }

}

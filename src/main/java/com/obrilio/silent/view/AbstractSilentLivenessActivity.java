package com.obrilio.silent.view;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.obrilio.silent.R;
import com.obrilio.silent.util.ActivityUtils;
import com.obrilio.silent.util.SenseCamera;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The capture screen under the liveness detection: camera preview, the face window, tips and a
 * loading view shown until the first frame. Frames go to onPreviewFrame. Leaving the screen stops
 * a running detection, and coming back starts it again through reBegin.
 */
public abstract class AbstractSilentLivenessActivity extends AppCompatActivity implements Camera.PreviewCallback {
    /** Frames are handed to the SDK only while this is set. */
    protected volatile boolean mStartInputData = false;
    /** A detection was cut off (by leaving the screen) or restarted, and is not finished yet. */
    protected boolean mIsCanceled = false;
    protected TextView mTipsView;
    protected View mLoadingView;
    protected SenseCamera mSenseCamera;
    protected CameraPreviewView mCameraPreviewView;
    protected OverlayView mOverlayView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        copyAssets();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_silent_liveness);
        mTipsView = findViewById(R.id.tv_tips);
        mLoadingView = findViewById(R.id.pb_loading);
        mCameraPreviewView = findViewById(R.id.camera_preview);
        mOverlayView = findViewById(R.id.overlay);
        mSenseCamera = new SenseCamera();
        mCameraPreviewView.setCamera(mSenseCamera);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }
        mLoadingView.setVisibility(View.VISIBLE);
        boolean opened = mSenseCamera.open(this, new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (mLoadingView.getVisibility() == View.VISIBLE) {
                    mLoadingView.setVisibility(View.GONE);
                }
                AbstractSilentLivenessActivity.this.onPreviewFrame(data, camera);
            }
        });
        if (!opened) {
            cameraFail();
            return;
        }
        mCameraPreviewView.startPreview();
        if (mIsCanceled) {
            reBegin(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mStartInputData) {
            mStartInputData = false;
            mIsCanceled = true;
            SilentLivenessApi.stop();
        }
        mSenseCamera.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SilentLivenessApi.stop();
    }

    /**
     * The SDK reads its licence (.lic) and models (.model) from the "assets" folder of the external
     * files directory: those the app carries in its assets are copied there once. A file the app
     * does not carry stays missing, and init reports it.
     */
    private void copyAssets() {
        File dir = getExternalFilesDir("assets");
        try {
            for (String name : getAssets().list("")) {
                File file = new File(dir, name);
                if ((name.endsWith(".lic") || name.endsWith(".model")) && !file.exists()) {
                    try (InputStream in = getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Without a camera the capture ends as a permission failure. */
    private void cameraFail() {
        ResultCode code = ResultCode.STID_E_PERMISSION_DENIED;
        showError(getErrorNotice(code));
        Intent intent = new Intent();
        intent.putExtra("result_sdk_error_code", code.name());
        intent.putExtra("result_deal_error_inner", true);
        setResult(ActivityUtils.convertResultCode(code), intent);
        finish();
    }

    /** The text shown for an SDK failure. */
    protected String getErrorNotice(ResultCode code) {
        switch (code) {
            case STID_E_PERMISSION_DENIED:
                return getString(R.string.txt_error_permission);
            case STID_E_LICENSE_FILE_NOT_FOUND:
                return getString(R.string.txt_error_license_not_found);
            case STID_E_LICENSE_INVALID:
                return getString(R.string.txt_error_license);
            case STID_E_MODEL_FILE_NOT_FOUND:
                return getString(R.string.txt_error_model_not_found);
            case STID_E_CALL_API_IN_WRONG_STATE:
                return getString(R.string.txt_error_state);
            case STID_E_TIMEOUT:
                return getString(R.string.txt_error_timeout);
            case STID_E_HACK:
                return getString(R.string.txt_error_hack);
            default:
                return getString(R.string.txt_detect_fail);
        }
    }

    /** Shows a failure in the tips and as a toast, which stays up after the screen closes. */
    protected void showError(String message) {
        mTipsView.setText(message);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /** Starts the detection again; resultCode is why it stopped, null when the screen was left. */
    abstract void reBegin(@Nullable ResultCode resultCode);
}

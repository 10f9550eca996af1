/*
 * Shows a live camera preview on a SurfaceView and decodes its frames one at a time with a ZXing
 * reader limited to QR codes. The camera is opened in onResume, after asking for permission if
 * needed, and released in onPause. The surface callbacks track whether a display exists, and the
 * preview starts only once both the camera and the surface are ready, whichever comes last. Frames
 * are requested with one-shot callbacks, so a new frame is asked for only after the previous one
 * fails to decode.
 */
package com.fentador.qcdzhapp.main.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.qrcode.ZXingUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR scanner: reads the camera preview frame by frame until a QR code decodes, then hands its
 * text to ZXingUtil, which opens the screen the code asks for and finishes the scanner. Back, or a
 * refused camera, just closes it.
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Matches this screen's camera permission request to its result.
     */
    private static final int CAMERA_REQUEST_CODE = 1;

    /**
     * One reader is reused for every frame, and decode resets it after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * True between surfaceCreated and surfaceDestroyed. startPreview checks it because
     * setPreviewDisplay needs a live surface.
     */
    private boolean surfaceReady;

    @Override
    protected int setViewId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initView() {
        // Limiting the formats to QR alone skips the other barcode readers. TRY_HARDER trades
        // speed for finding more codes, and UTF-8 sets how byte-mode content becomes a String.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        SurfaceView surfaceView = findViewById(R.id.surface_view);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on each resume, because the camera is released on every pause and the
        // permission may have been withdrawn while the screen was away.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // The answer arrives in onRequestPermissionsResult, which either opens the camera or
            // closes the screen.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_REQUEST_CODE) {
            return;
        }
        // An empty result array, which Android gives when the request is interrupted, counts as a
        // refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ToastUtil.getInstance().showMsg("请允许使用相机后再扫码");
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera for other apps; onResume opens a new one.
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        // ZXingUtil keeps its first context until released
        ZXingUtil.getUtil(this).release();
        super.onDestroy();
    }

    private void openCamera() {
        // A second call while a camera is held does nothing.
        if (camera != null) {
            return;
        }
        try {
            // Opens the first back-facing camera. It throws a RuntimeException when the camera is
            // busy or unavailable, and returns null on devices without one; both cases reach the
            // null check below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (camera == null) {
            ToastUtil.getInstance().showMsg("相机打开失败");
            finish();
            return;
        }
        // Rotates only what is shown, so the sensor's landscape image appears upright in portrait.
        // The frame bytes passed to onPreviewFrame stay in landscape.
        camera.setDisplayOrientation(90);
        startPreview();
        // A one-shot callback delivers a single frame and then clears itself, so decodes never
        // overlap. onPreviewFrame re-arms it after a miss.
        camera.setOneShotPreviewCallback(this);
    }

    private void startPreview() {
        // Whichever of openCamera or surfaceCreated runs second is the one that actually starts
        // the preview.
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The frame callback is cleared before release so that no frame reaches onPreviewFrame
            // for a freed camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Null marks the camera as gone: openCamera may open a new one, and onPreviewFrame
            // stops asking for frames.
            camera = null;
        }
    }

    /**
     * One NV21 preview frame: its luminance plane is searched for a QR code; without one the next
     * frame is asked for.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null || camera == null) {
            return;
        }
        // The frame's dimensions come from the preview size, which is in landscape regardless of
        // the display rotation set earlier.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            // No further frame is requested after a hit, so scanning stops with this text.
            ZXingUtil.getUtil(this).init(text);
        } else if (this.camera != null) {
            // This uses the field, not the parameter; after releaseCamera the field is null, so a
            // frame that arrives late does not re-arm a freed camera.
            this.camera.setOneShotPreviewCallback(this);
        }
    }

    private String decode(byte[] data, int width, int height) {
        try {
            // The crop covers the whole frame. NV21 starts with width*height luminance bytes,
            // which is all this source reads; for example, 1920*1080 gives 2073600 bytes out of a
            // 3110400-byte frame.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            LogUtil.e("扫描结果：" + result.getText());
            return result.getText();
        } catch (ReaderException | IllegalArgumentException e) {
            // NotFound, checksum and format errors are ReaderExceptions, and a crop that does not
            // fit the data throws IllegalArgumentException. Both simply mean there is no code in
            // this frame.
            return null;
        } finally {
            // decodeWithState keeps state between calls; reset clears it so each frame starts
            // fresh.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Blocks startPreview until surfaceCreated runs again.
        surfaceReady = false;
    }
}

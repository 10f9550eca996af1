package com.fentador.qcdzhapp.weigt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.fentador.qcdzhapp.callback.MessageCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Full-view preview of the back camera, and a still capture through getPhoto. The preview is
 * stretched to the whole view and the picture size is chosen with the view's aspect ratio, so a
 * point of the view maps linearly onto the picture.
 * <p>
 * The JPEG is left in the sensor's orientation (landscape on most phones); only the preview is
 * turned to match the screen.
 */
@SuppressWarnings("deprecation")
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraView";
    private static final int REQUEST_CAMERA = 0x4341;
    // Larger pictures are skipped when a smaller one of the same shape exists, because the caller
    // decodes the whole JPEG into a bitmap.
    private static final int MAX_PICTURE_SIDE = 2592;

    private Camera camera;
    private boolean capturing;
    private boolean released;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }

    /**
     * Takes a picture, saves the JPEG as it came from the camera to path (when path is not
     * empty) and passes its bytes to callback.success, on the main thread. Without a camera, a
     * camera permission or a working capture, callback.fail gets the reason. A call made while a
     * capture is still running is ignored.
     */
    public void getPhoto(Activity activity, final String path, final MessageCallback<byte[], String> callback) {
        if (capturing) {
            return;
        }
        if (camera == null && !released && getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            // The permission may have been granted after the surface appeared.
            startCamera(getHolder(), getWidth(), getHeight());
        }
        if (camera == null) {
            String reason;
            if (Camera.getNumberOfCameras() == 0) {
                reason = "未检测到相机";
            } else if (!hasPermission()) {
                requestPermission(activity);
                reason = "没有相机权限";
            } else {
                reason = "相机打开失败";
            }
            callback.fail(reason);
            return;
        }
        capturing = true;
        final Camera.PictureCallback jpeg = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                capturing = false;
                // The camera stops its preview for a capture; it is restarted so the view stays
                // live if the caller does not leave.
                try {
                    cam.startPreview();
                } catch (RuntimeException e) {
                    Log.e(TAG, "restart preview", e);
                }
                if (data == null || data.length == 0) {
                    callback.fail("拍照失败");
                    return;
                }
                if (!TextUtils.isEmpty(path)) {
                    try {
                        save(data, path);
                    } catch (IOException e) {
                        Log.e(TAG, "save photo", e);
                        callback.fail("照片保存失败");
                        return;
                    }
                }
                callback.success(data);
            }
        };
        final Camera.ShutterCallback shutter = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                // A non-null shutter callback makes the camera play its shutter sound.
            }
        };
        boolean focusFirst = false;
        try {
            String focus = camera.getParameters().getFocusMode();
            // These modes focus only on request, so the picture waits for one focus pass.
            focusFirst = Camera.Parameters.FOCUS_MODE_AUTO.equals(focus)
                    || Camera.Parameters.FOCUS_MODE_MACRO.equals(focus);
        } catch (RuntimeException e) {
            Log.e(TAG, "getParameters", e);
        }
        if (focusFirst) {
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera cam) {
                        // Taken once focus settles, sharp or not.
                        takePicture(cam, shutter, jpeg, callback);
                    }
                });
                return;
            } catch (RuntimeException e) {
                // autoFocus throws when focusing is not possible right now; the picture is
                // taken without it.
                Log.e(TAG, "autoFocus", e);
            }
        }
        takePicture(camera, shutter, jpeg, callback);
    }

    /**
     * Stops the preview and frees the camera for good; the view does not reopen it afterwards.
     */
    public void release() {
        released = true;
        getHolder().removeCallback(this);
        closeCamera();
    }

    private void takePicture(Camera cam, Camera.ShutterCallback shutter, Camera.PictureCallback jpeg,
                             MessageCallback<byte[], String> callback) {
        if (cam != camera) {
            // The camera was closed while focusing.
            capturing = false;
            callback.fail("相机已关闭");
            return;
        }
        try {
            cam.takePicture(shutter, null, jpeg);
        } catch (RuntimeException e) {
            Log.e(TAG, "takePicture", e);
            capturing = false;
            callback.fail("拍照失败");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!released) {
            startCamera(holder, getWidth(), getHeight());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (released || camera == null || capturing) {
            return;
        }
        // Sizes are chosen again for the new surface size.
        try {
            camera.stopPreview();
            configure(width, height);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "surfaceChanged", e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface goes when the activity leaves the screen; the camera is given back so other
        // apps can use it, and reopened by surfaceCreated.
        closeCamera();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Focus comes back when the permission dialog closes; if access was granted there, the
        // preview starts now rather than on the next getPhoto.
        if (hasWindowFocus && camera == null && !released && getHolder().getSurface() != null
                && getHolder().getSurface().isValid() && hasPermission()) {
            startCamera(getHolder(), getWidth(), getHeight());
        }
    }

    private void startCamera(SurfaceHolder holder, int width, int height) {
        if (camera != null) {
            return;
        }
        if (Camera.getNumberOfCameras() == 0) {
            Log.e(TAG, "no camera");
            return;
        }
        if (!hasPermission()) {
            if (getContext() instanceof Activity) {
                requestPermission((Activity) getContext());
            }
            return;
        }
        int id = backCameraId();
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            // In use by another app, disabled by policy, or no camera service.
            Log.e(TAG, "open camera", e);
            camera = null;
            return;
        }
        if (camera == null) {
            return;
        }
        try {
            camera.setDisplayOrientation(displayOrientation(id));
            configure(width, height);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start preview", e);
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera == null) {
            return;
        }
        Camera old = camera;
        camera = null;
        // A capture in flight will never report; a later getPhoto may start a new one.
        capturing = false;
        try {
            old.stopPreview();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopPreview", e);
        }
        old.release();
    }

    /**
     * Picks preview and picture sizes shaped like the view, JPEG output and a focus mode. Any
     * setting the camera refuses is dropped in favour of its defaults.
     */
    private void configure(int width, int height) {
        Camera.Parameters params = camera.getParameters();
        // Camera sizes are given landscape, so the view's long side is compared with their width.
        float ratio = width > 0 && height > 0
                ? (float) Math.max(width, height) / Math.min(width, height) : 16f / 9f;
        Camera.Size preview = bestSize(params.getSupportedPreviewSizes(), ratio, Integer.MAX_VALUE);
        if (preview != null) {
            params.setPreviewSize(preview.width, preview.height);
        }
        Camera.Size picture = bestSize(params.getSupportedPictureSizes(), ratio, MAX_PICTURE_SIDE);
        if (picture != null) {
            params.setPictureSize(picture.width, picture.height);
        }
        params.setPictureFormat(ImageFormat.JPEG);
        params.setJpegQuality(95);
        List<String> modes = params.getSupportedFocusModes();
        if (modes != null) {
            if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        try {
            camera.setParameters(params);
        } catch (RuntimeException e) {
            Log.e(TAG, "setParameters", e);
        }
    }

    /**
     * The size whose shape is nearest to ratio (long side over short side); among sizes of that
     * shape, the largest whose long side is at most maxSide, or else the smallest.
     */
    private static Camera.Size bestSize(List<Camera.Size> sizes, float ratio, int maxSide) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size s : sizes) {
            bestDiff = Math.min(bestDiff, Math.abs(shape(s) - ratio));
        }
        Camera.Size fitting = null;
        Camera.Size smallest = null;
        for (Camera.Size s : sizes) {
            // Sizes within 0.02 of the best shape count as the same shape.
            if (Math.abs(shape(s) - ratio) > bestDiff + 0.02f) {
                continue;
            }
            long area = (long) s.width * s.height;
            if (smallest == null || area < (long) smallest.width * smallest.height) {
                smallest = s;
            }
            if (Math.max(s.width, s.height) <= maxSide
                    && (fitting == null || area > (long) fitting.width * fitting.height)) {
                fitting = s;
            }
        }
        return fitting != null ? fitting : smallest;
    }

    private static float shape(Camera.Size s) {
        return (float) Math.max(s.width, s.height) / Math.min(s.width, s.height);
    }

    private static int backCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        // A device with only a front camera uses that.
        return 0;
    }

    /**
     * The turn that shows the preview upright for the current screen rotation, as documented for
     * Camera.setDisplayOrientation.
     */
    private int displayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            switch (wm.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so the turn is taken the other way.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private boolean hasPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || getContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private static void requestPermission(Activity activity) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    private static void save(byte[] data, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}

package com.obrilio.silent.util;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

import java.io.IOException;
import java.util.List;

/**
 * The camera of the liveness capture: the front camera (or the only one) giving NV21 preview
 * frames near 640x480, turned to show upright on the screen.
 */
public class SenseCamera {
    private static final int PREFERRED_WIDTH = 640;
    private static final int PREFERRED_HEIGHT = 480;

    private Camera camera;
    private Size previewSize;
    private int rotationDegrees;

    /**
     * Opens the camera and sends its frames to callback once the preview runs; false when no
     * camera can be opened (no permission, none present, or in use).
     */
    public boolean open(Activity activity, Camera.PreviewCallback callback) {
        release();
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int id = -1;
            int count = Camera.getNumberOfCameras();
            for (int i = 0; i < count && id == -1; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    id = i;
                }
            }
            if (id == -1 && count > 0) {
                id = 0;
                Camera.getCameraInfo(0, info);
            }
            camera = id == -1 ? Camera.open() : Camera.open(id);
            if (camera == null) {
                return false;
            }
            boolean front = id != -1 && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            // Degrees that turn a frame upright; a front frame is then mirrored as the screen shows it.
            int sensor = id == -1 ? 90 : info.orientation;
            int display = displayDegrees(activity);
            rotationDegrees = front ? (sensor + display) % 360 : (sensor - display + 360) % 360;
            camera.setDisplayOrientation(front ? (360 - rotationDegrees) % 360 : rotationDegrees);

            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            Camera.Size best = choose(parameters.getSupportedPreviewSizes());
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
            }
            try {
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            Camera.Size used = camera.getParameters().getPreviewSize();
            previewSize = used == null ? new Size(PREFERRED_WIDTH, PREFERRED_HEIGHT) : new Size(used.width, used.height);
            camera.setPreviewCallback(callback);
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            release();
            return false;
        }
    }

    /** The supported size closest in area to 640x480. */
    private Camera.Size choose(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || Math.abs(size.width * size.height - PREFERRED_WIDTH * PREFERRED_HEIGHT)
                        < Math.abs(best.width * best.height - PREFERRED_WIDTH * PREFERRED_HEIGHT)) {
                    best = size;
                }
            }
        }
        return best;
    }

    private int displayDegrees(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Shows the preview on holder's surface; false when the camera is closed or refuses it. */
    public boolean startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return false;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Frame size as the camera delivers it (before turning); null until the camera was opened. */
    public Size getPreviewSize() {
        return previewSize;
    }

    /** Clockwise degrees that turn a frame upright. */
    public int getRotationDegrees() {
        return rotationDegrees;
    }
}

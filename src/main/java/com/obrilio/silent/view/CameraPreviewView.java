package com.obrilio.silent.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obrilio.silent.util.SenseCamera;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

/**
 * Shows the camera preview, stretched to fill the view, and maps view rects to the upright picture.
 */
public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {
    private SenseCamera camera;
    private boolean surfaceReady;

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCamera(SenseCamera camera) {
        this.camera = camera;
    }

    /** Starts the preview once the camera is open and the surface exists; either may come first. */
    public void startPreview() {
        if (surfaceReady && camera != null) {
            camera.startPreview(getHolder());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    /**
     * The rect in the upright picture (the frame turned by the camera's rotation) that shows under
     * viewRect. Before layout the whole picture is returned.
     */
    public Rect convertViewRectToPicture(Rect viewRect) {
        Size size = camera.getPreviewSize();
        boolean turned = camera.getRotationDegrees() % 180 != 0;
        int pictureWidth = turned ? size.getHeight() : size.getWidth();
        int pictureHeight = turned ? size.getWidth() : size.getHeight();
        if (getWidth() == 0 || getHeight() == 0) {
            return new Rect(0, 0, pictureWidth, pictureHeight);
        }
        float scaleX = pictureWidth / (float) getWidth();
        float scaleY = pictureHeight / (float) getHeight();
        Rect rect = new Rect(Math.round(viewRect.left * scaleX), Math.round(viewRect.top * scaleY),
                Math.round(viewRect.right * scaleX), Math.round(viewRect.bottom * scaleY));
        rect.intersect(0, 0, pictureWidth, pictureHeight);
        return rect;
    }
}

/*
 * Tests GetVideoActivity's camera handling under Robolectric, with a shadow camera that rejects
 * preview sizes it does not offer. start registers one front camera and builds the activity, and
 * camera reads the activity's private camera field. The tests call the surface, recording, key and
 * permission callbacks by hand, then check previewing, release, result code and finishing.
 * tearDown clears the registered camera info, so each test starts with none.
 */
package com.fentador.qcdzhapp.utils.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GetVideoActivityTest.DeviceCamera.class)
public class GetVideoActivityTest {

    /** A camera that refuses a preview size it does not offer (320x240 and 640x480 here), as devices do. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Throws as a device would when asked for an unlisted preview size, so the test fails if
         * the activity requests a size it was not offered.
         */
        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            Camera.Size size = parameters.getPreviewSize();
            // Camera.Size equality compares width and height, so a size built separately still
            // matches a listed one.
            if (!parameters.getSupportedPreviewSizes().contains(size)) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(parameters);
        }
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
    }

    private ActivityController<GetVideoActivity> start() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers exactly one camera, front-facing, before the activity is built.
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, front);
        return Robolectric.buildActivity(GetVideoActivity.class).setup();
    }

    private static Camera camera(GetVideoActivity activity) {
        // Reads the private field by reflection; null means no camera is open.
        return ReflectionHelpers.getField(activity, "camera");
    }

    @Test
    public void shortClipReopensTheCameraAndLeavingReleasesIt() {
        // Granting before setup lets the surface callback open the camera at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ActivityController<GetVideoActivity> controller = start();
        GetVideoActivity activity = controller.get();
        // Called by hand with a 1080x1920 surface; the opened camera must then be previewing at a
        // size the shadow accepts.
        activity.onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        Camera first = camera(activity);
        assertTrue(shadowOf(first).isPreviewing());

        activity.start();
        // over(2) right after start must count as a clip too short to keep: the first camera is
        // released and a new one opened and previewing.
        activity.over(2);
        assertTrue(shadowOf(first).isReleased());
        Camera second = camera(activity);
        assertNotSame(first, second);
        assertTrue(shadowOf(second).isPreviewing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back must end the screen with result code 23, and destroying the controller must release
        // the second camera.
        assertEquals(23, shadowOf(activity).getResultCode());
        controller.destroy();
        assertTrue(shadowOf(second).isReleased());
    }

    @Test
    public void cameraOpensOnceThePermissionIsGranted() {
        GetVideoActivity activity = start().get();
        // the permission dialog is still up when the surface comes
        activity.onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        // Without permission, the surface callback leaves the camera unopened.
        assertNull(camera(activity));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The grant result must open the camera on the surface that arrived earlier, with the
        // screen staying open.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        assertFalse(activity.isFinishing());

        // refused: the screen reports the recording failed
        activity = start().get();
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // On denial the screen finishes with result code 22.
        assertEquals(22, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}

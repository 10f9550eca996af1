/*
 * Checks that the permission screen requests, with request code 1, the list it is given under
 * "PermissionList" in the "Message" bundle, then passes the grant results to its static
 * permissionCallback and finishes. askAndAnswer sets the callback, starts the screen, checks the
 * request Robolectric recorded, and calls onRequestPermissionsResult itself as the system would.
 * tearDown clears the static callback so that it does not carry into other tests.
 */
package cn.org.bjca.identifycore.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestCameraPermissionActivityTest {

    /**
     * The camera and storage permissions, in the order that both the request and the answers
     * follow.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final List<int[]> answers = new ArrayList<>();

    @After
    public void tearDown() {
        RequestCameraPermissionActivity.permissionCallback = null;
    }

    /** Starts the screen with the list under "Message", then hands it the system's answer. */
    private RequestCameraPermissionActivity askAndAnswer(int... grants) {
        // Records each grant array the screen reports.
        RequestCameraPermissionActivity.permissionCallback = answers::add;
        Bundle message = new Bundle();
        message.putStringArray("PermissionList", PERMISSIONS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestCameraPermissionActivity.class)
                .putExtra("Message", message);
        RequestCameraPermissionActivity a = Robolectric.buildActivity(RequestCameraPermissionActivity.class, intent).setup().get();
        // Robolectric records the request instead of showing a system prompt, so the test reads it
        // and answers it by hand.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        a.onRequestPermissionsResult(1, PERMISSIONS, grants);
        return a;
    }

    @Test
    public void asksForTheListAndPassesTheAnswerOn() {
        // the whole list is asked for even when its first permission is already granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS[0]);
        // Camera denied and storage granted: this array must reach the callback once, unchanged
        // and in this order.
        RequestCameraPermissionActivity a = askAndAnswer(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);

        assertEquals(1, answers.size());
        assertArrayEquals(new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}, answers.get(0));
        assertTrue(a.isFinishing());
    }
}

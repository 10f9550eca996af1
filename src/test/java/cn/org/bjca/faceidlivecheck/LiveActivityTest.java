/*
 * Drives the liveness screen under Robolectric through two entry points: the public one that takes
 * a callback object, and a private one that reports JSON through a Handler and is reached by
 * reflection. Each test starts a plain caller activity and lets the entry point launch
 * LiveActivity. It then builds a real activity from that launch intent, so its permission handling
 * and result reporting can be checked. Callback events are recorded as strings in calls, so
 * assertions compare the exact order and content of reports.
 */
package cn.org.bjca.faceidlivecheck;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    /**
     * Each callback event becomes one line, e.g. "pre 2000 NO_LIVENESS_DETECTOR", so a whole
     * sequence is checked with a single list comparison.
     */
    private final List<String> calls = new ArrayList<>();
    private final FaceIDCallback callback = new FaceIDCallback() {
        @Override
        public void onDetectFinish(int code, String errorName, String livenessResultStr) {
            calls.add("finish " + code + " " + errorName);
        }

        @Override
        public void onLivenessFileCallback(String livenessFilePath) {
            calls.add("file " + livenessFilePath);
        }

        @Override
        public void onPreDetectFinish(int code, String errorName) {
            calls.add("pre " + code + " " + errorName);
        }

        @Override
        public void onFailCallback() {
            calls.add("fail");
        }
    };

    @After
    public void tearDown() {
        // These are static, so they keep their values between tests. Clearing them here makes each
        // test start with no callback and no singleton.
        LiveActivity.callback = null;
        LiveCheckInstance.instance = null;
    }

    /** The caller's screen, and the LiveActivity it starts through LiveCheckInstance. */
    private LiveActivity startLiveCheck(Activity caller) {
        // getNextStartedActivity removes the intent it returns, so each call to this helper
        // expects one new launch from caller.
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("biz-token", started.getStringExtra("token"));
        // setup() takes the screen through create, start and resume, so by the time it returns it
        // has already asked for the camera or begun preparing.
        return Robolectric.buildActivity(LiveActivity.class, started).setup().get();
    }

    /** Refuses the camera the screen asked for; returns the dialog it shows then. */
    private PermissionDialog refuseCamera(LiveActivity live) {
        // The screen asks for the camera with request code 12. The same code is passed back so the
        // screen treats the denial as its own answer.
        assertEquals(12, shadowOf(live).getLastRequestedPermission().requestCode);
        live.onRequestPermissionsResult(12, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // The dialog is expected right after the denial, so the latest dialog is read without
        // idling the looper first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("人脸识别需要使用相机，请在设置中授予相机权限", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        return (PermissionDialog) dialog;
    }

    @Test
    public void liveCheckReportsTheDetectorsAnswerToTheCallback() {
        // With the camera granted up front, the screen goes straight to preparing detection and
        // shows no permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        LiveCheckInstance.getInstance().startLiveCheck(caller, "biz-token", callback);
        LiveActivity live = startLiveCheck(caller);
        // Idling runs the work posted on the main thread, so the preparation failure reaches the
        // callback before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // this device has no liveness detector: preparation fails and the screen closes
        assertEquals(Arrays.asList("pre 2000 NO_LIVENESS_DETECTOR"), calls);
        assertTrue(live.isFinishing());
    }

    @Test
    public void refusedCameraFailsThroughThePermissionDialog() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // the BJCA framework's way in: LiveCheckApi's private JSON variant, by reflection
        final List<Message> messages = new ArrayList<>();
        // Each message is copied with Message.obtain because the looper may recycle the original
        // once handleMessage returns.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        // The method is private, so it is looked up by its exact parameter types and made
        // accessible. A change to that signature makes this throw NoSuchMethodException.
        Method invoke = LiveCheckApi.class.getDeclaredMethod("startLiveCheckFrameWorkInvoke", android.content.Context.class, String.class, Handler.class);
        invoke.setAccessible(true);
        invoke.invoke(new LiveCheckApi(), caller, "biz-token", handler);
        LiveActivity live = startLiveCheck(caller);

        PermissionDialog dialog = refuseCamera(live);
        dialog.findViewById(R.id.dialog_cancel).performClick();
        // Messages to the Handler are delivered through the main looper, so it is idled before
        // they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(live.isFinishing());
        assertEquals(1, messages.size());
        // This failure arrives with what equal to 1, and obj is a JSONObject holding errCode and
        // errMsg.
        assertEquals(1, messages.get(0).what);
        JSONObject json = (JSONObject) messages.get(0).obj;
        assertEquals(ResultCode.CODE_PERMISSION, json.getString("errCode"));
        assertEquals(ResultCode.MSG_PERMISSION, json.getString("errMsg"));

        // "去设置" also reports the failure, and opens the app's settings page
        LiveCheckInstance.getInstance().startLiveCheck(caller, "biz-token", callback);
        // This round uses the callback entry, so the settings button's report goes to calls, not
        // to messages.
        live = startLiveCheck(caller);
        refuseCamera(live).findViewById(R.id.dialog_setting).performClick();
        assertEquals(Arrays.asList("fail"), calls);
        // The settings page is started from the live screen, not from the caller.
        Intent settings = shadowOf(live).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + live.getPackageName(), settings.getDataString());
    }
}

/*
 * Robolectric tests for SjMainActivity, the embedded home. They cover its three tabs and how those
 * survive re-creation, a grid tap that needs a login first, and requests passed to it in the
 * shared strings key, token or arCode_login before it is created. A forward test writes the shared
 * string, builds the activity, then reads which screen was started, with which request code, and
 * which toasts appeared. Steps that wait on the server are polled with Host.idleUntil. setUp
 * starts a local server, and tearDown resets the shared keys these tests rely on so a login or
 * forward does not carry into the next test.
 */
package com.fentador.qcdzhapp.main.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.login.dao.LoginModel;
import com.fentador.qcdzhapp.login.callback.LoginListener;
import com.fentador.qcdzhapp.login.view.LoginActivity;
import com.fentador.qcdzhapp.login.view.Logins;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.silentlive.view.SilentLiveStartActivity;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.web.view.UpLoadWebView;
import com.fentador.qcdzhapp.web.view.UploadSignVideoActivity;
import com.fentador.qcdzhapp.web.view.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SjMainActivityTest {

    /**
     * Started per test; login() reads SMS codes from it and Logins.logIn signs in against it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        // Writes null to each shared key listed here and turns isLogin off, so the next home built
        // starts with no forward, token or pending scanned login.
        for (String key : new String[]{"key", "token", "user", "userNumber", "arCode_login"}) {
            SystemUtil.setSharedString(key, null);
        }
        SystemUtil.setSharedBoolean("isLogin", false);
        server.stop();
    }

    /** The host opens the embedded home: three tabs, the chosen one kept when the screen is re-created. */
    @Test
    public void tabsShowAndTheChosenOneSurvivesRecreation() {
        ActivityController<SjMainActivity> controller = Robolectric.buildActivity(SjMainActivity.class).setup();
        SjMainActivity activity = controller.get();
        // Host.visibleTexts collects the texts shown under the decor view; all three tab labels
        // must be among them.
        assertTrue(Host.visibleTexts(activity.getWindow().getDecorView()).containsAll(
                Arrays.asList("业务办理", "已办业务", "法律法规")));
        // The business tab shows first, found by its fragment tag.
        assertTrue(shown(activity, "business"));
        // Idling the main looper lets pending fragment transactions run, both before the click and
        // before the check that follows it.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.rb_law).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, "law"));
        assertFalse(shown(activity, "business"));

        // recreate() destroys the activity and rebuilds it from its saved state, as a rotation
        // does.
        activity = controller.recreate().get();
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_law)).isChecked());
        assertTrue(shown(activity, "law"));
        // the restored tabs are used again, not added a second time
        int tabs = 0;
        // Counts the fragments in the R.id.frame container. Only business and law were opened
        // before re-creation, so 2 means both were restored; adding them again would give more.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            tabs += fragment.getId() == R.id.frame ? 1 : 0;
        }
        assertEquals(2, tabs);
    }

    /**
     * A business tapped on the grid opens as on the launcher home: the login first, then its page.
     * The launcher home behind it handles neither the tap nor the login.
     */
    @Test
    public void aTappedBusinessOpensAfterTheLogin() {
        // A launcher home built and then stopped behind the embedded one, used at the end to check
        // that it reacted to nothing.
        ActivityController<MainActivity> behind = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        ActivityController<SjMainActivity> controller = Robolectric.buildActivity(SjMainActivity.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.recyclerView);
        // The grid fills from the server asynchronously, so the test waits for at least one item
        // before tapping.
        assertTrue(Host.idleUntil(() -> grid.getChildCount() > 0, 5000));
        grid.getChildAt(0).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logins.logIn completes the login that this intent asks for.
        Logins.logIn(server, login);
        // Pausing and resuming the home lets it take up the finished login and open the business
        // page.
        controller.pause().resume();
        Intent page = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page carries the same busiType as the login intent, so the tapped business survives
        // the detour through the login.
        assertEquals(login.getStringExtra("busiType"), page.getStringExtra("busiType"));
        // No login value is left in shared storage after the hand-off.
        assertNull(SystemUtil.getSharedString("login"));
        behind.start().resume();
        // The resumed launcher home starts nothing, showing that neither the tap nor the login
        // reached it.
        assertNull(shadowOf(behind.get()).getNextStartedActivity());
        behind.pause().stop().destroy();
    }

    /** Forwarded requests: a real-name check (its cancel reported), a sign video found by its code. */
    @Test
    public void forwardedRequestsOpenTheirScreensAndEndTheHome() {
        // A realNameAuth forward for area 460000, carrying the signer's name, ID number and phone
        // and a random code.
        SystemUtil.setSharedString("key", "tag=realNameAuth&busiId=" + Seed.B_SETUP + "&areaCode=460000&signName="
                + Seed.ZHAO_NAME + "&signCerNo=" + Seed.ZHAO_CERNO + "&phone=" + Seed.ZHAO_PHONE + "&randomCode=RC1");
        SjMainActivity activity = Robolectric.buildActivity(SjMainActivity.class).setup().get();
        // The forward is cleared as soon as it has been read.
        assertNull(SystemUtil.getSharedString("key"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SilentLiveStartActivity.class.getName(), started.intent.getComponent().getClassName());
        // The check is started for result with request code 299, and the signer's ID number is
        // passed as idCardNumber.
        assertEquals(299, started.requestCode);
        assertEquals(Seed.ZHAO_CERNO, started.intent.getStringExtra("idCardNumber"));
        // 197 is the check's cancel result, which the home reports with a cancel toast.
        shadowOf(activity).receiveResult(started.intent, 197, null);
        assertTrue(ShadowToast.showedToast("认证取消"));
        // the host's receiver is not here: the home says so and ends
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        // The home finishes after reporting the cancel.
        assertTrue(activity.isFinishing());

        // A signVideo forward names only a random code, so the signer and business must come from
        // the server's task for that code.
        SystemUtil.setSharedString("key", "flag=signVideo&areaCode=460000&randomCode=" + Seed.S_WANG_RANDOM);
        activity = Robolectric.buildActivity(SjMainActivity.class).setup().get();
        SjMainActivity home = activity;
        // The lookup is asynchronous, so the test waits until something has been started for
        // result before taking it.
        assertTrue(Host.idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null, 5000));
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UploadSignVideoActivity.class.getName(), started.intent.getComponent().getClassName());
        // cerNo and busiId match the task seeded for S_WANG_RANDOM; neither appears in the
        // forward.
        assertEquals(Seed.WANG_CERNO, started.intent.getStringExtra("cerNo"));
        assertEquals(Seed.B_SETUP, started.intent.getStringExtra("busiId"));
        // A successful upload result gives the success toast and ends the home.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(ShadowToast.showedToast("核验视频上传成功"));
        assertTrue(activity.isFinishing());
    }

    /** An auth forward (urlType 001) and a share-sign forward go to UpLoadWebView as its content. */
    @Test
    public void webForwardsOpenUpLoadWebView() {
        // Each pair is the forward written to key and the content UpLoadWebView must receive. The
        // auth forward passes through unchanged, while the share-sign one has areaCode renamed to
        // AreaCodePT and pdfSign=native appended.
        String[][] forwards = {{"urlType=001&flag=saic&name=x", "urlType=001&flag=saic&name=x"},
                {"signWay=1&sendMsgId=S1&areaCode=460000", "signWay=1&sendMsgId=S1&AreaCodePT=460000&pdfSign=native"}};
        for (String[] forward : forwards) {
            SystemUtil.setSharedString("key", forward[0]);
            SjMainActivity activity = Robolectric.buildActivity(SjMainActivity.class).setup().get();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(UpLoadWebView.class.getName(), started.intent.getComponent().getClassName());
            // Both kinds of forward use request code 298.
            assertEquals(298, started.requestCode);
            assertEquals(forward[1], started.intent.getStringExtra("content"));
        }
    }

    /** Bad forwards are refused on the spot; an unknown sign code is the server's refusal. */
    @Test
    public void badForwardsAreRefused() {
        // Area 110000 gets the other_area_msg toast, and nothing is started for result.
        SystemUtil.setSharedString("key", "tag=realNameAuth&busiId=B1&areaCode=110000&signName=x&signCerNo=1");
        SjMainActivity activity = Robolectric.buildActivity(SjMainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.other_area_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // randomCode NONE matches no sign task, so the refusal arrives from the server's reply;
        // that is why this step waits.
        SystemUtil.setSharedString("key", "flag=signVideo&areaCode=460000&randomCode=NONE");
        Robolectric.buildActivity(SjMainActivity.class).setup();
        assertTrue(Host.idleUntil(() -> "签名码无效".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** No forward: a token the server dropped opens the login; a logged-in user's scanned code logs in once. */
    @Test
    public void tokenCheckAndScannedLogin() {
        // A token the server does not accept; with no forward present, the home checks it on
        // start.
        SystemUtil.setSharedString("token", "stale");
        SjMainActivity activity = Robolectric.buildActivity(SjMainActivity.class).setup().get();
        assertTrue(Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        // The rejected token is removed from shared storage.
        assertNull(SystemUtil.getSharedString("token"));

        login();
        // A scanned login code waiting in arCode_login, with an empty bu.
        SystemUtil.setSharedString("arCode_login", "uuid=QR1&bu=");
        Robolectric.buildActivity(SjMainActivity.class).setup();
        assertTrue(Host.idleUntil(() -> "扫码登录成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After use the code is set to the empty string, not null.
        assertEquals("", SystemUtil.getSharedString("arCode_login"));
        // Replaying the same uuid QR1 is refused as expired, so each scanned code logs in only
        // once.
        SystemUtil.setSharedString("arCode_login", "uuid=QR1&bu=");
        Robolectric.buildActivity(SjMainActivity.class).setup();
        assertTrue(Host.idleUntil(() -> "二维码已失效，请刷新后重新扫码".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /**
     * A tab counts as shown only when its fragment exists, is added and is not hidden, so a tab
     * added earlier but since hidden reads false.
     */
    private static boolean shown(SjMainActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    /** zhangsan logs in with his password and SMS code, as the login screen does. */
    private void login() {
        // Uses LoginModel directly rather than the screen: request the SMS code, read it back from
        // the server, then log in with it.
        LoginModel model = new LoginModel();
        model.sendMessage(Seed.ZHANGSAN, Seed.ZHANGSAN_PASSWORD, msg -> { });
        // The SMS code is recorded asynchronously, so wait until the server holds one for
        // zhangsan.
        assertTrue(Host.idleUntil(() -> server.lastSmsCode(Seed.ZHANGSAN) != null, 5000));
        // A one-element array lets the listener set a flag that the polling lambda can read.
        boolean[] in = new boolean[1];
        model.login(null, Seed.ZHANGSAN, Seed.ZHANGSAN_PASSWORD, server.lastSmsCode(Seed.ZHANGSAN), new LoginListener() {
            @Override
            public void loginSuccess() {
                in[0] = true;
            }

            @Override
            public void loginFail(String msg) {
                // A failed login fails the test, carrying the login's failure message.
                throw new AssertionError(msg);
            }
        });
        // Returns only after loginSuccess has run, so the caller's next steps see a logged-in
        // user.
        assertTrue(Host.idleUntil(() -> in[0], 5000));
    }
}

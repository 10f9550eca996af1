/*
 * Robolectric tests for HandWriteSignActivity, run against a local HTTP server that
 * Host.startServer gives each test and tearDown stops. Every scenario begins with start, which
 * always builds the same ZHANG sign task and varies only the person's cerNo. enterCode then works
 * the SMS dialog, and pageUrl waits for the WebView to load the sign page. Outcomes are read from
 * the Robolectric shadows of the activity, its WebView, dialogs and toasts, and from the server
 * through Probe. start must run before enterCode, pageUrl or assertResult, since all of them read
 * the activity field it sets.
 */
package com.fentador.qcdzhapp.newsign.hand;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.pdfsign.view.Probe;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.silentlive.view.SilentLiveStartActivity;
import com.fentador.qcdzhapp.utils.SystemUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HandWriteSignActivityTest {

    private StandInServer server;
    /**
     * Overwritten by each start call, so the helpers act on the screen started most recently
     * within the test.
     */
    private HandWriteSignActivity activity;

    @Before
    public void setUp() throws Exception {
        // A new server before each test; its address, server.url(), is what start passes to the
        // screen.
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void smsCodeOpensTheSignPageInLandscapeAndThePageResultEndsTheScreen() throws Exception {
        start(Seed.ZHANG_CERNO);
        // null makes enterCode type the code the server last sent to the phone, so this path
        // passes the SMS check.
        enterCode(null);
        String url = pageUrl();
        // 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
        assertEquals(0, activity.getRequestedOrientation());
        // With the real-name settings off, sendMsgId travels in clear in the query; the next test
        // checks the encrypted reqStr form instead.
        assertTrue(url.startsWith(server.url() + "/ICPSP/wechat/toHandleSign.action?sendMsgId=" + Seed.S_ZHANG));

        // the page: the signer signs on it, and its result page hands the app the code
        assertTrue(Probe.fetch(server, url).contains("签名人：" + Seed.ZHANG_NAME));
        String done = Probe.post(server, "/wechat/saveHandSign.action", "sendMsgId", Seed.S_ZHANG,
                "randomCode", Seed.S_ZHANG_RANDOM, "name", Seed.ZHANG_NAME);
        Matcher link = Pattern.compile("url=(http://app\\.method[^\"]*)\"").matcher(done);
        assertTrue(link.find());
        WebView web = activity.findViewById(R.id.webview2);
        // Passing that link to the WebViewClient is how the page hands control back: the screen
        // must finish with result 1, and the server must record ZHANG as signed on B_SETUP.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(Probe.signed(server, Seed.B_SETUP, Seed.ZHANG_CERNO));
    }

    @Test
    public void realNameCheckCarriesItsIdIntoTheEncryptedPageAddress() throws Exception {
        // handSignAuth alone is enough to start the real-name check, as the third test shows;
        // naming toHandleSign in paramsEncodeForApi turns the page address into the reqStr form
        // asserted below.
        SystemUtil.setSharedBoolean("handSignAuth", true);
        SystemUtil.setSharedBoolean("wsaicSimpleMiddleAuth", true);
        SystemUtil.setSharedString("paramsEncodeForApi", "toHandleSign,other");
        start(Seed.ZHANG_CERNO);
        // Answers the started SilentLiveStartActivity with result code 199 and the signer's phone;
        // the returned intent's extras show what the screen sent to the check.
        Intent check = Probe.answer(activity, SilentLiveStartActivity.class, 199, new Intent().putExtra("phone", Seed.ZHANG_PHONE));
        assertEquals("sign", check.getStringExtra("scene"));
        assertEquals(Seed.S_ZHANG_RANDOM, check.getStringExtra("randomCode"));
        String realNameId = check.getStringExtra("realNameRandomId");
        // Only the RN prefix of the check's id is asserted.
        assertTrue(realNameId != null && realNameId.startsWith("RN"));

        String url = pageUrl();
        // The query holds one opaque reqStr and a numeric time, so no field appears in clear.
        assertTrue(url, url.matches(".*/wechat/toHandleSign\\.action\\?reqStr=[^&]+&time=\\d+"));
        // the server reads sendMsgId, randomCode and the check's id out of reqStr
        assertTrue(Probe.fetch(server, url).contains("签名人：" + Seed.ZHANG_NAME));
    }

    @Test
    public void refusedCodesFailedChecksAndAStrangerEndTheScreenWithTheirReason() throws Exception {
        // a wrong code keeps the dialog for another try; cancelling it ends with 99
        start(Seed.ZHANG_CERNO);
        // After a wrong code the dialog stays up for another try and the screen keeps running.
        Dialog code = enterCode("000000");
        // The toast follows the server's reply, so the test idles for up to 5 s until it appears.
        assertTrue(Host.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(code.isShowing() && !activity.isFinishing());
        code.findViewById(R.id.btn_cancel).performClick();
        // Cancelling ends the screen with 99 and the msg 签名取消.
        assertResult(99, "签名取消");
        // the back key does the same and closes the dialog
        start(Seed.ZHANG_CERNO);
        Dialog back = enterCode("000000");
        assertTrue(Host.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A back DOWN alone closes nothing; the dialog reacts only when the UP event follows.
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isShowing() && !activity.isFinishing());
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(back.isShowing());
        assertResult(99, "签名取消");

        // a failed real-name check ends with 0 and its message
        SystemUtil.setSharedBoolean("handSignAuth", true);
        // handSignAuth is still true from the line above, so the screen goes to
        // SilentLiveStartActivity; a 198 result with a msg extra ends it with 0 and that msg.
        start(Seed.ZHANG_CERNO);
        Probe.answer(activity, SilentLiveStartActivity.class, 198, new Intent().putExtra("msg", "人脸比对失败"));
        assertResult(0, "人脸比对失败");

        // someone who is not the task's signer gets no real-name check id
        start(Seed.WANG_CERNO);
        // WANG_CERNO is not the task's signer, and handSignAuth is still on, so the screen ends by
        // itself without any dialog being touched.
        assertTrue(Host.idleUntil(() -> activity.isFinishing(), 5000));
        assertResult(0, "签名任务与认证人不符");
    }

    /** Starts the screen for 张三's sign task of B1001, as the person cerNo. */
    private void start(String cerNo) {
        // sendMsgId, phone and randomCode always belong to the ZHANG task, and only name and cerNo
        // follow the argument, which is what makes WANG_CERNO a mismatched signer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandWriteSignActivity.class)
                .putExtra("sendMsgId", Seed.S_ZHANG).putExtra("server", server.url() + "/ICPSP")
                .putExtra("phone", Seed.ZHANG_PHONE).putExtra("randomCode", Seed.S_ZHANG_RANDOM)
                .putExtra("name", Seed.ZHANG_CERNO.equals(cerNo) ? Seed.ZHANG_NAME : Seed.WANG_NAME)
                .putExtra("cerNo", cerNo).putExtra("cerType", "10");
        // setup() takes the activity through create, start and resume and makes it visible, so
        // dialogs opened at start can be found.
        activity = Robolectric.buildActivity(HandWriteSignActivity.class, intent).setup().get();
    }

    /** Enters code, or the one the server sent (null), in the SMS dialog. */
    private Dialog enterCode(String code) {
        // Waits until the latest dialog is the SMS one, recognised by its et_num field, rather
        // than any dialog.
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.et_num) != null, 5000));
        // The toast names the phone by its last four digits; start always passes ZHANG_PHONE.
        assertEquals("短信已发送至尾号为：0001的手机上", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_num)).setText(code != null ? code : server.lastSmsCode(Seed.ZHANG_PHONE));
        dialog.findViewById(R.id.btn_submit).performClick();
        return dialog;
    }
    /** The address the screen loads, 0.8 s after the checks. */
    private String pageUrl() {
        WebView web = activity.findViewById(R.id.webview2);
        // The page loads after a delay, so each poll advances the main looper clock by 100 ms;
        // without that the delayed load would not run.
        assertTrue(Host.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(web).getLastLoadedUrl() != null;
        }, 5000));
        return shadowOf(web).getLastLoadedUrl();
    }

    private void assertResult(int code, String msg) {
        assertTrue(activity.isFinishing());
        assertEquals(code, shadowOf(activity).getResultCode());
        // getResultIntent must be non-null here, because the msg extra is read from it.
        assertEquals(msg, shadowOf(activity).getResultIntent().getStringExtra("msg"));
    }
}

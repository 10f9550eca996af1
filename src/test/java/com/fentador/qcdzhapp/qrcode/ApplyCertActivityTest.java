/*
 * Drives the certificate-apply screen end to end under Robolectric, against a local HTTP server
 * that is started before each test and stopped after it. Each test reaches the screen as the app
 * does: a bare Activity hands an apply query string to ZXingUtil, and the test builds
 * ApplyCertActivity from the Intent that call started. PINs are typed into the dialog opened by
 * the submit button, and the main looper is drained after each tap. Host.idleUntil then polls, for
 * up to 8 seconds, until the activity finishes or an expected toast or callback message appears.
 */
package com.fentador.qcdzhapp.qrcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.enums.CertType;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.sign.util.ApplyCertUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplyCertActivityTest {

    /**
     * A fresh server for every test, so data reported to it in one test cannot reach another.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test fails, so the ZXingUtil is released and the port
        // freed before the next test.
        ZXingUtil.getUtil(null).release();
        server.stop();
    }

    /** A scanned XinAn apply code: the PIN set twice, the certificate issued and reported to the server. */
    @Test
    public void scannedApplyIssuesTheCertificate() {
        ApplyCertActivity activity = scan(Seed.ZHAO_NAME, Seed.ZHAO_CERNO);
        // The scanned ID number must already be shown on the opened screen before any PIN is
        // entered.
        assertTrue(Host.visibleTexts(activity.getWindow().getDecorView()).contains(Seed.ZHAO_CERNO));
        Dialog pins = openPinDialog(activity);
        // Mismatched PINs only raise a toast and leave the dialog in place, so the same dialog is
        // reused below with matching PINs.
        pin(pins, "123456", "654321");
        assertEquals("对不起，您两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        pin(pins, "123456", "123456");
        // idleUntil returns false if the condition is still unmet after 8000 ms; the activity
        // finishes only after issuance and the server report both succeed.
        assertTrue(Host.idleUntil(activity::isFinishing, 8000));
        assertEquals("证书申请成功", ShadowToast.getTextOfLatestToast());
        // No LoadingDialog may still be showing once the flow has ended.
        assertFalse(loading());
    }

    /** The certificate is issued but the server cannot be reached: the caller hears of it, no loading stays. */
    @Test
    public void anUnreachableReportReachesTheCaller() {
        ApplyCertActivity activity = scan(Seed.ZHAO_NAME, Seed.ZHAO_CERNO);
        String[] failed = new String[1];
        // Calls ApplyCertUtil directly so the failure message can be captured; the one-element
        // array lets the anonymous callback write a value that the test then polls.
        ApplyCertUtil.getInstance().apply(activity, Config.AREA, Seed.ZHAO_NAME, Seed.ZHAO_CERNO, Seed.ZHAO_PHONE,
                CertType.XINAN_CERT, new MessageCallback<String, String>() {
                    @Override
                    public void success(String msg) {
                    }

                    @Override
                    public void fail(String msg) {
                        failed[0] = msg;
                    }
                });
        // apply opens the PIN dialog itself, so the latest dialog is that one.
        Dialog pins = ShadowDialog.getLatestDialog();
        // The server URL is changed after the dialog opens and before the PINs are sent, so
        // issuance proceeds but the later report goes to loopback port 1, where the connection is
        // expected to fail.
        SystemUtil.setSharedString("serverUrl", "http://127.0.0.1:1");
        pin(pins, "123456", "123456");
        assertTrue(Host.idleUntil(() -> failed[0] != null, 8000));
        assertEquals("网络异常,证书同步失败", failed[0]);
        assertFalse(loading());
    }

    /** The server does not know the person: its refusal is shown and the screen stays for another try. */
    @Test
    public void refusedReportKeepsTheScreen() {
        // A name and ID number the server holds no user for.
        ApplyCertActivity activity = scan("路人", "110101199003077774");
        pin(openPinDialog(activity), "123456", "123456");
        assertTrue(Host.idleUntil(() -> "未查询到该证件号的用户信息".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertFalse(activity.isFinishing());
    }

    /** A BJCA apply code: the key is made on the device and the server hears of the certificate. */
    @Test
    public void scannedBjcaApplyIssuesTheCertificate() {
        // applyType 2 needs no PIN dialog: the submit tap alone starts on-device key creation.
        ApplyCertActivity activity = scan(Seed.ZHAO_NAME, Seed.ZHAO_CERNO, "2");
        activity.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.idleUntil(activity::isFinishing, 8000));
        assertEquals("证书申请成功", ShadowToast.getTextOfLatestToast());
    }

    private ApplyCertActivity scan(String name, String cerNo) {
        // Defaults to applyType 1.
        return scan(name, cerNo, "1");
    }

    /** Scans the apply code (applyType 1 XinAn, 2 BJCA) and opens the screen it starts. */
    private ApplyCertActivity scan(String name, String cerNo, String applyType) {
        // A plain Activity serves as the scanner's context, and Robolectric records the activities
        // it starts.
        Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
        ZXingUtil.getUtil(scanner).init("name=" + name + "&paperNumber=" + cerNo + "&phone=" + Seed.ZHAO_PHONE
                + "&area=460000&applyType=" + applyType);
        // getNextStartedActivity consumes the recorded Intent; the assertion proves the scan
        // routed to ApplyCertActivity.
        Intent intent = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ApplyCertActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ApplyCertActivity.class, intent).setup().get();
    }

    private static Dialog openPinDialog(ApplyCertActivity activity) {
        activity.findViewById(R.id.btn_submit).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Several dialogs can be shown during one flow, so each shown one is checked rather than only
     * the latest.
     */
    private static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LoadingDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static void pin(Dialog dialog, String first, String second) {
        ((EditText) dialog.findViewById(R.id.et_pin1)).setText(first);
        ((EditText) dialog.findViewById(R.id.et_pin2)).setText(second);
        dialog.findViewById(R.id.btn_submit).performClick();
        // Runs the tasks posted by the tap, so toasts and dialog changes are visible to the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

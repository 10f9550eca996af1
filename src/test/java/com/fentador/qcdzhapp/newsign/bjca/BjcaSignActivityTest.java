/*
 * Robolectric tests for BjcaSignActivity, which signs the task named by sendMsgId and randomCode
 * for one signer and finishes with a result code and an optional msg extra. Each test launches it
 * with start(), answers its notice dialogs with affirm or await, plays the real-name check's reply
 * through Probe.answer, and reads the outcome with assertResult. Probe.call prepares certificate
 * state on the server beforehand. Within a test, a later start sees the certificate state an
 * earlier one left on the server and device.
 */
package com.fentador.qcdzhapp.newsign.bjca;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.pdfsign.view.Probe;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.silentlive.view.SilentLiveStartActivity;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.fentador.qcdzhapp.weigt.NotifyDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BjcaSignActivityTest {

    /**
     * Started per test in setUp; start() points the activity at its /ICPSP path.
     */
    private StandInServer server;
    /**
     * The screen under test; start() and recreate() replace it, and assertResult reads it.
     */
    private BjcaSignActivity activity;
    private ActivityController<BjcaSignActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // the real-name check's validity the area's config gives (minutes)
        SystemUtil.setSharedString("validate_time", "1440");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newCertificateAfterTheRealNameCheckSignsTheTaskAndTheDeviceKeepsIt() throws Exception {
        start(Seed.S_ZHANG, Seed.S_ZHANG_RANDOM, Seed.ZHANG_NAME, Seed.ZHANG_CERNO, Seed.ZHANG_PHONE);
        assertEquals("文件签署", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // With no certificate on the device, confirming this notice leads to the real-name check.
        affirm("本地未查询到有效证书，需申请证书");
        // Replies to the SilentLiveStartActivity that was started, with code 199 and the phone,
        // and returns its intent so the extras it was launched with can be checked; 199 is
        // followed here by a RESULT_OK.
        Intent check = Probe.answer(activity, SilentLiveStartActivity.class, 199, new Intent().putExtra("phone", Seed.ZHANG_PHONE));
        assertEquals("cert", check.getStringExtra("scene"));
        assertEquals(Seed.S_ZHANG_RANDOM, check.getStringExtra("randomCode"));
        assertResult(Activity.RESULT_OK, null);
        // Probe.signed confirms on the server that task B_SETUP now has ZHANG_CERNO's signature.
        assertTrue(Probe.signed(server, Seed.B_SETUP, Seed.ZHANG_CERNO));

        // the certificate stays on this device: the next task goes straight to the server, which
        // refuses a signed one
        start(Seed.S_ZHANG, Seed.S_ZHANG_RANDOM, Seed.ZHANG_NAME, Seed.ZHANG_CERNO, Seed.ZHANG_PHONE);
        // -2 is the activity's failure result, with the server's reason in msg.
        assertResult(-2, "该签名人已签名");
    }

    @Test
    public void certificateHeldElsewhereIsFoundBackHereAndOneMovedAwayIsRefused() throws Exception {
        // 王五's certificate was applied for on another device: the apply asks to find it back
        Probe.call(server, "getBeiJinCA", "name", Seed.WANG_NAME, "cerNo", Seed.WANG_CERNO, "deviceId", "OTHER");
        start(Seed.S_WANG, Seed.S_WANG_RANDOM, Seed.WANG_NAME, Seed.WANG_CERNO, Seed.WANG_PHONE);
        affirm("本地未查询到有效证书，需申请证书");
        Probe.answer(activity, SilentLiveStartActivity.class, 199, null);
        // The server holds a certificate applied for from device OTHER, so the apply offers to
        // find it back here; confirming ends in RESULT_OK.
        affirm("您已申请过北京CA证书，是否将证书找回到本机？");
        assertResult(Activity.RESULT_OK, null);

        // found back on another device again, the one here no longer signs
        Probe.call(server, "findBeiJinCA", "name", Seed.WANG_NAME, "cerNo", Seed.WANG_CERNO, "deviceId", "OTHER");
        start(Seed.S_WANG, Seed.S_WANG_RANDOM, Seed.WANG_NAME, Seed.WANG_CERNO, Seed.WANG_PHONE);
        // After findBeiJinCA is called from OTHER, the local copy is reported invalid; cancelling
        // this notice ends with RESULT_CANCELED and no msg.
        await("本地证书已经失效，请重新申请证书").findViewById(R.id.btn_cancel).performClick();
        assertResult(Activity.RESULT_CANCELED, null);
    }

    @Test
    public void unknownTaskExpiredCheckAndFailedCheckEndWithTheirReason() throws Exception {
        // An unknown task id with no random code is refused by the server.
        start("S9999", null, Seed.ZHANG_NAME, Seed.ZHANG_CERNO, Seed.ZHANG_PHONE);
        assertResult(-2, "签名任务不存在");

        // 赵六 signs for the enterprise but was never checked: a check that fails ends it
        start(Seed.S_ENT, Seed.S_ENT_RANDOM, Seed.ZHAO_NAME, Seed.ZHAO_CERNO, Seed.ZHAO_PHONE);
        // The enterprise signer has no valid check, so confirming starts one.
        affirm("认证到期，需重新认证申请证书");
        // 198 is a failed check, and its msg extra becomes the result msg.
        Probe.answer(activity, SilentLiveStartActivity.class, 198, new Intent().putExtra("msg", "人脸比对失败"));
        assertResult(-2, "人脸比对失败");
        start(Seed.S_ENT, Seed.S_ENT_RANDOM, Seed.ZHAO_NAME, Seed.ZHAO_CERNO, Seed.ZHAO_PHONE);
        affirm("认证到期，需重新认证申请证书");
        // 197 is a cancelled check with no data, so the activity supplies its own cancel message.
        Probe.answer(activity, SilentLiveStartActivity.class, 197, null);
        assertResult(-2, "认证取消");
    }

    @Test
    public void aRecreatedScreenRunsTheChainOnceAndLeavesNoLoadingDialog() {
        start(Seed.S_ZHANG, Seed.S_ZHANG_RANDOM, Seed.ZHANG_NAME, Seed.ZHANG_CERNO, Seed.ZHANG_PHONE);
        await("本地未查询到有效证书，需申请证书");
        // rotated: the chain runs again, once, and its loading dialog closes
        activity = controller.recreate().get();
        // Waits up to 5000 ms until no LoadingDialog, from either run, is still showing.
        assertTrue(Host.idleUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof LoadingDialog && d.isShowing()), 5000));
        // The same notice shows again after re-creation.
        await("本地未查询到有效证书，需申请证书");
    }

    private void start(String sendMsgId, String randomCode, String name, String cerNo, String phone) {
        // Every signer uses cerType 10 and Config.AREA as area code, and the server extra points
        // at this test's server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BjcaSignActivity.class)
                .putExtra("server", server.url() + "/ICPSP").putExtra("areaCode", Config.AREA)
                .putExtra("sendMsgId", sendMsgId).putExtra("randomCode", randomCode).putExtra("name", name)
                .putExtra("cerNo", cerNo).putExtra("cerType", "10").putExtra("phone", phone);
        controller = Robolectric.buildActivity(BjcaSignActivity.class, intent).setup();
        activity = controller.get();
    }

    /** The notice showing text. */
    private static Dialog await(String text) {
        // Waits up to 5000 ms for a showing NotifyDialog, then checks its text, so an unexpected
        // notice fails here rather than at a later click.
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NotifyDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        return dialog;
    }

    private static void affirm(String text) {
        await(text).findViewById(R.id.btn_ok).performClick();
    }

    private void assertResult(int code, String msg) {
        // The activity finishes after its server calls, so the test waits up to 8000 ms. A missing
        // result intent then counts as a null msg.
        assertTrue(Host.idleUntil(() -> activity.isFinishing(), 8000));
        assertEquals(code, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(msg, data == null ? null : data.getStringExtra("msg"));
    }
}

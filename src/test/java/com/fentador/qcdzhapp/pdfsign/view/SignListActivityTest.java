/*
 * Robolectric tests for SignListActivity, the list of a business's signers, and for the screens it
 * starts for each way of signing. These are certificate stamping in MobileSignAty, hand signing in
 * HandSignPreviewActivity, video recording and liveness checks. Each test starts the server and
 * the app, opens the list with open or its own intent, and waits for rows; row inflates a new view
 * from the adapter on every call, so name and signed read the adapter's current data. A started
 * screen is taken with started, run under Robolectric when its own behaviour matters, and its
 * result is handed back with receiveResult. The list's toast, dialog or row state is checked after
 * that. Some tests change shared settings, or the server's stored business through reflection,
 * before reopening the list.
 */
package com.fentador.qcdzhapp.pdfsign.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.certification.HandSignPreviewActivity;
import com.fentador.qcdzhapp.old.MobileSignAty;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.XinAnUtil;
import com.fentador.qcdzhapp.utils.view.GetVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignListActivityTest {

    private StandInServer server;
    /**
     * Set by open or directly by a test; all the row helpers read it.
     */
    private SignListActivity list;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        SignSteps.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The signer list with the extras the preview's sign button puts. */
    private SignListActivity open(String busiId) {
        // pdfUrl is absolute: the server address, Api.PROJECT_NAME and the download action with
        // the business id.
        Intent intent = new Intent().putExtra("busiId", busiId).putExtra("busiType", "02")
                .putExtra("pdfUrl", server.url() + Api.PROJECT_NAME + "/namereg/downloadPDF.action?id=" + busiId);
        list = Robolectric.buildActivity(SignListActivity.class, intent).setup().get();
        // Rows come from the server after start, so the test waits for at least one.
        assertTrue(Host.idleUntil(() -> rows().getAdapter().getCount() > 0, 5000));
        return list;
    }

    private ListView rows() {
        return list.findViewById(R.id.list_view);
    }

    private View row(int i) {
        // A null convertView makes the adapter build a fresh row view on each call.
        return rows().getAdapter().getView(i, null, rows());
    }

    private String name(int i) {
        return ((TextView) row(i).findViewById(R.id.tv_name)).getText().toString();
    }

    private boolean signed(int i) {
        // A row counts as signed when its iv_signed mark is VISIBLE.
        return row(i).findViewById(R.id.iv_signed).getVisibility() == View.VISIBLE;
    }

    /** Waits for the screen the list starts, and answers it. */
    private ShadowActivity.IntentForResult started() {
        // Waits up to 10 s, then takes the next started-for-result entry off the shadow's queue;
        // each call consumes one.
        assertTrue(Host.idleUntil(() -> shadowOf(list).peekNextStartedActivityForResult() != null, 10000));
        return shadowOf(list).getNextStartedActivityForResult();
    }

    /** Stamps in MobileSignAty with the PIN and hands its result to the list. */
    private MobileSignAty stamp(ShadowActivity.IntentForResult start, String pin) {
        assertEquals(MobileSignAty.class.getName(), start.intent.getComponent().getClassName());
        // MobileSignAty is built from the intent the list started; after 签名 and the PIN it must
        // finish within 10 s, and its result code and intent are delivered back to the list.
        MobileSignAty sign = Robolectric.buildActivity(MobileSignAty.class, start.intent).setup().get();
        SignSteps.text(sign.getWindow().getDecorView(), "签名").performClick();
        SignSteps.enterPin(pin);
        assertTrue(Host.idleUntil(sign::isFinishing, 10000));
        shadowOf(list).receiveResult(start.intent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        return sign;
    }

    @Test
    public void signersAreListedFromThePreviewAndAnInvitationShared() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("uploadUrl", "/namereg/downloadPDF.action");
        map.put("id", Seed.B_SETUP);
        PdfSignPreviewActivity preview = Robolectric.buildActivity(PdfSignPreviewActivity.class,
                new Intent().putExtra("map", map).putExtra("busiType", "02")).setup().get();
        assertTrue(Host.idleUntil(() -> preview.findViewById(R.id.btn_sign).isEnabled(), 5000));
        preview.findViewById(R.id.btn_sign).performClick();
        ShadowActivity.IntentForResult start = shadowOf(preview).getNextStartedActivityForResult();
        // The preview starts the list with request code 0.
        assertEquals(0, start.requestCode);
        list = Robolectric.buildActivity(SignListActivity.class, start.intent).setup().get();
        // B_SETUP has three signers; the third is an enterprise, listed with its representative's
        // name in brackets.
        assertTrue(Host.idleUntil(() -> rows().getAdapter().getCount() == 3, 5000));

        assertEquals(Seed.ZHANG_NAME, name(0));
        assertEquals(Seed.WANG_NAME, name(1));
        assertEquals(Seed.ENT_NAME + "(" + Seed.ZHAO_NAME + ")", name(2));

        row(1).findViewById(R.id.btn_share).performClick();
        // One-element array so the lambda can keep the chooser intent; each poll drains one
        // started activity and keeps only an ACTION_CHOOSER.
        Intent[] chooser = new Intent[1];
        assertTrue(Host.idleUntil(() -> {
            Intent started = shadowOf(list).getNextStartedActivity();
            if (started != null && Intent.ACTION_CHOOSER.equals(started.getAction())) {
                chooser[0] = started;
            }
            return chooser[0] != null;
        }, 5000));
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        String prefix = "签名通知:" + server.url() + Api.SIGN_SHARE_URL + "?";
        assertTrue(text, text.startsWith(prefix));
        // The share text is 签名通知: followed by the share URL; fetching that URL shows WANG as still
        // waiting to sign.
        assertTrue(SignSteps.get(text.substring("签名通知:".length())).contains("签名人：" + Seed.WANG_NAME + "（待签名）"));
    }

    /** A PDF that does not open: its tip is shown and no sign button is offered. */
    @Test
    public void aPdfThatDoesNotOpenOffersNoSignButton() {
        MobileSignAty sign = Robolectric.buildActivity(MobileSignAty.class, new Intent()
                .putExtra("pdfName", "missing.pdf").putExtra("userId", Seed.ZHANG_CERNO)).setup().get();
        // On a file that cannot be opened, MobileSignAty shows its failure text and no 签名 button.
        assertTrue(Host.visibleTexts(sign.getWindow().getDecorView()).contains("Document open failed."));
        assertFalse(Host.visibleTexts(sign.getWindow().getDecorView()).contains("签名"));
    }

    @Test
    public void xinAnSigningAppliesACertificateStampsThePdfAndUploadsIt() throws Exception {
        open(Seed.B_SETUP);
        row(0).findViewById(R.id.btn_sign).performClick();
        SignSteps.chooseWay("信安证书签名");
        SignSteps.applyCert("123456", "123456");
        ShadowActivity.IntentForResult start = started();
        // Certificate signing starts MobileSignAty with request code 999.
        assertEquals(999, start.requestCode);

        MobileSignAty sign = stamp(start, "123456");
        // A successful stamp returns 999, after which the list toasts 云证书签名成功 and marks row 0 as
        // signed.
        assertEquals(999, shadowOf(sign).getResultCode());
        assertTrue(Host.idleUntil(() -> "云证书签名成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(Host.idleUntil(() -> signed(0), 5000));
        String pdf = SignSteps.get(server.url() + Api.PROJECT_NAME + "/namereg/downloadPDF.action?id=" + Seed.B_SETUP);
        assertTrue(pdf.contains("%SPSign-Begin SPSign1"));
    }

    @Test
    public void handSigningUploadsTheSignatureWrittenOverThePreview() {
        open(Seed.B_SETUP);
        row(1).findViewById(R.id.btn_sign).performClick();
        SignSteps.chooseWay("手写签名");
        SignSteps.enterSmsCode(server, Seed.WANG_PHONE);
        ShadowActivity.IntentForResult start = started();
        assertEquals(HandSignPreviewActivity.class.getName(), start.intent.getComponent().getClassName());
        // After the SMS code, hand signing starts HandSignPreviewActivity with request code 899.
        assertEquals(899, start.requestCode);

        HandSignPreviewActivity hand = Robolectric.buildActivity(HandSignPreviewActivity.class, start.intent).setup().get();
        // The hand screen opens on page 2 / 2; btn_sign is clicked once before drawing and once
        // after, to upload.
        assertNotNull(SignSteps.text(hand.findViewById(R.id.frame), "第 2 / 2 页"));
        hand.findViewById(R.id.btn_sign).performClick();
        SignSteps.draw(hand.findViewById(R.id.pad));
        hand.findViewById(R.id.btn_sign).performClick();
        assertTrue(Host.idleUntil(hand::isFinishing, 10000));
        shadowOf(list).receiveResult(start.intent, shadowOf(hand).getResultCode(), null);

        // android.R.id.button1 is the positive button of the success dialog.
        SignSteps.dialogWith("您已成功完成电子签名").findViewById(android.R.id.button1).performClick();
        assertTrue(Host.idleUntil(() -> signed(1), 5000));
    }

    @Test
    public void aSignerWhoOwesAVideoRecordsAndUploadsItBeforeStamping() throws Exception {
        open(Seed.B_SETUP);
        row(1).findViewById(R.id.btn_sign).performClick();
        SignSteps.chooseWay("信安证书签名");
        // WANG gets his own certificate with PIN 654321, and the video notice is matched by the
        // R.string.video_check_notify text.
        SignSteps.applyCert("654321", "654321");
        SignSteps.dialogWith(list.getString(R.string.video_check_notify)).findViewById(R.id.btn_ok).performClick();
        ShadowActivity.IntentForResult record = started();
        assertEquals(GetVideoActivity.class.getName(), record.intent.getComponent().getClassName());

        // the camera's recording, as GetVideoActivity hands it back
        File video = new File(list.getCacheDir(), "VIDEO_1.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        // The length extra decides: 2 is refused as too short and a new recording is requested
        // with code 20, while 5 goes on to the VideoActivity preview with code 30.
        shadowOf(list).receiveResult(record.intent, 21, new Intent().putExtra("length", 2).putExtra("path", video.getPath()));
        assertEquals("录制时间过短，请重新录制", ShadowToast.getTextOfLatestToast());
        record = started();
        assertEquals(20, record.requestCode);
        shadowOf(list).receiveResult(record.intent, 21, new Intent().putExtra("length", 5).putExtra("path", video.getPath()));
        ShadowActivity.IntentForResult preview = started();
        assertEquals(30, preview.requestCode);
        VideoActivity play = Robolectric.buildActivity(VideoActivity.class, preview.intent).setup().get();
        play.findViewById(R.id.btn_upload).performClick();
        // btn_upload sets VideoActivity's result; handed back, it makes the list upload the video
        // and then start the stamp with 999.
        shadowOf(list).receiveResult(preview.intent, shadowOf(play).getResultCode(), shadowOf(play).getResultIntent());

        assertTrue(Host.idleUntil(() -> "视频上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(999, started().requestCode);
    }

    @Test
    public void theApprovalNoticeIsSignedByTheApplicantAlone() throws Exception {
        SignSteps.login(server, Seed.ZHANGSAN, Seed.ZHANGSAN_PASSWORD);
        // tag hztzs with a getPdfView pdfUrl makes the list show only the applicant, in one row,
        // with no share button.
        Intent intent = new Intent().putExtra("busiId", Seed.B_SETUP).putExtra("busiType", "02").putExtra("tag", "hztzs")
                .putExtra("pdfUrl", server.url() + Api.PROJECT_NAME + "/getPdfView.action?busiId=" + Seed.B_SETUP);
        list = Robolectric.buildActivity(SignListActivity.class, intent).setup().get();
        assertTrue(Host.idleUntil(() -> rows().getAdapter().getCount() == 1, 5000));
        assertEquals(Seed.ZHANG_NAME, name(0));
        assertEquals(View.GONE, row(0).findViewById(R.id.btn_share).getVisibility());

        row(0).findViewById(R.id.btn_sign).performClick();
        SignSteps.chooseWay("手写签名");
        SignSteps.enterSmsCode(server, Seed.ZHANG_PHONE);
        ShadowActivity.IntentForResult start = started();
        // The tag travels to the hand screen as its own hztzs extra.
        assertEquals("hztzs", start.intent.getStringExtra("hztzs"));
        HandSignPreviewActivity hand = Robolectric.buildActivity(HandSignPreviewActivity.class, start.intent).setup().get();
        hand.findViewById(R.id.btn_sign).performClick();
        SignSteps.draw(hand.findViewById(R.id.pad));
        hand.findViewById(R.id.btn_sign).performClick();
        assertTrue(Host.idleUntil(hand::isFinishing, 10000));
        shadowOf(list).receiveResult(start.intent, shadowOf(hand).getResultCode(), null);
        SignSteps.dialogWith("您已成功完成电子签名").findViewById(android.R.id.button1).performClick();

        assertTrue(Host.idleUntil(() -> signed(0), 5000));
        list.findViewById(R.id.iv_back).performClick();
        // ButterKnife takes clicks again once the main looper runs
        Host.idleUntil(() -> true, 0);
        // Going back after the signing returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void aMissingRepresentativeIsAddedBeforeTheEnterpriseSigns() throws Exception {
        SignSteps.login(server, Seed.LISI, Seed.LISI_PASSWORD);
        open(Seed.B_PROXY);
        // An enterprise without a representative is listed with 暂无代签信息, and its sign button opens
        // the 代签 dialog.
        assertEquals(Seed.ENT_2_NAME + "(暂无代签信息)", name(1));
        row(1).findViewById(R.id.btn_sign).performClick();
        Dialog add = SignSteps.dialogWith("代签");
        ((EditText) add.findViewById(R.id.et_name)).setText(Seed.ZHOU_NAME);
        ((EditText) add.findViewById(R.id.et_cerId)).setText("4601001988");
        add.findViewById(R.id.btn_submit).performClick();
        // A ten-character ID is refused with this toast; the seeded ZHOU_CERNO is accepted and
        // renames the row.
        assertEquals("请输入合法的证件号", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_cerId)).setText(Seed.ZHOU_CERNO);
        add.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.idleUntil(() -> name(1).equals(Seed.ENT_2_NAME + "(" + Seed.ZHOU_NAME + ")"), 5000));
        assertEquals("补充代签信息成功", ShadowToast.getTextOfLatestToast());

        // the enterprise signs after the persons
        row(1).findViewById(R.id.btn_sign).performClick();
        // An enterprise row is refused while person signers are still pending.
        assertTrue(Host.idleUntil(() -> "请等待其他签名人签名后再进行企业签名".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // with representatives switched off in the area config, enterprises cannot sign
        SystemUtil.setSharedBoolean("replace", false);
        open(Seed.B_PROXY);
        assertEquals(Seed.ENT_2_NAME + "(代签未启用)", name(1));
        assertFalse(row(1).findViewById(R.id.btn_sign).isEnabled());
    }

    @Test
    public void wrongCodesAndPinsStopSigning() {
        open(Seed.B_SETUP);
        row(1).findViewById(R.id.btn_sign).performClick();
        SignSteps.chooseWay("手写签名");
        Dialog sms = SignSteps.dialogWith("请输入短信验证码");
        ((EditText) sms.findViewById(R.id.et_num)).setText("000000");
        sms.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        sms.findViewById(R.id.btn_cancel).performClick();
        // Cancelling after a wrong code toasts 取消检验 and starts no screen.
        assertEquals("取消检验", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).peekNextStartedActivityForResult());

        row(0).findViewById(R.id.btn_sign).performClick();
        SignSteps.chooseWay("信安证书签名");
        // PINs that differ are refused with a toast, and the second, matching application goes
        // through.
        SignSteps.applyCert("123456", "123465");
        assertEquals("对不起，您两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        SignSteps.applyCert("123456", "123456");
        MobileSignAty sign = stamp(started(), "111111");
        // A wrong PIN makes MobileSignAty return 998; the list toasts the failure and row 0 stays
        // unsigned.
        assertEquals(998, shadowOf(sign).getResultCode());
        assertEquals("签名失败：PIN码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(signed(0));
    }

    @Test
    public void anExistingCertificateIsUsedAfterALivenessCheck() throws Exception {
        // One-element array so the anonymous callback can set a flag that the lambda below can
        // read.
        boolean[] applied = {false};
        open(Seed.B_SETUP);
        // Applies a certificate for ZHANG outside the list, so the list then finds one that
        // already exists.
        XinAnUtil.getInstance().applyCerNoPage(list, Seed.ZHANG_NAME, Seed.ZHANG_CERNO,
                Seed.ZHANG_PHONE, "123456", new MessageCallback<String, String>() {
                    @Override
                    public void success(String msg) {
                        applied[0] = true;
                    }

                    @Override
                    public void fail(String msg) {
                    }
                });
        assertTrue(Host.idleUntil(() -> applied[0], 10000));

        row(0).findViewById(R.id.btn_sign).performClick();
        SignSteps.chooseWay("信安证书签名");
        SignSteps.dialogWith(list.getString(R.string.before_sign_notify)).findViewById(R.id.btn_ok).performClick();
        ShadowActivity.IntentForResult check = started();
        // With a certificate present, the certificate way shows before_sign_notify and starts a
        // liveness check with code 66; result 197 toasts 认证取消.
        assertEquals(66, check.requestCode);
        shadowOf(list).receiveResult(check.intent, 197, null);
        assertEquals("认证取消", ShadowToast.getTextOfLatestToast());

        // the business's own way 1, certificate signing, checks liveness alike
        Object store = field(server, "store");
        Object business = ((Map<?, ?>) field(store, "businesses")).get(Seed.B_SETUP);
        Field model = business.getClass().getDeclaredField("signModel");
        model.setAccessible(true);
        // Reflection sets signModel of the server's stored B_SETUP to 1, so the next 签名 click
        // skips the way picker and goes to the notice.
        model.set(business, "1");
        row(0).findViewById(R.id.btn_sign).performClick();
        SignSteps.dialogWith(list.getString(R.string.before_sign_notify)).findViewById(R.id.btn_ok).performClick();
        check = started();
        // the liveness check, past its licence, reports success
        shadowOf(list).receiveResult(check.intent, 199, null);
        // After 199 from the check, stamping with the existing PIN 123456 returns 999 and row 0
        // turns signed.
        assertEquals(999, shadowOf(stamp(started(), "123456")).getResultCode());
        assertTrue(Host.idleUntil(() -> signed(0), 10000));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class and not at its superclasses, so the
        // field must be declared there.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void handSigningGoesOnAfterTheRealNameCheckItNeeded() throws Exception {
        open(Seed.B_PROXY);
        row(0).findViewById(R.id.btn_sign).performClick();
        SignSteps.chooseWay("手写签名");
        ShadowActivity.IntentForResult check = started();
        // On B_PROXY, row 0's hand way first starts the real-name check with request code 199.
        assertEquals(199, check.requestCode);
        // the real-name check passes and saves its record
        SignSteps.realNameChecked(server, Seed.LI_NAME, Seed.LI_CERNO, Seed.LI_PHONE);
        // The check's result carries LI_PHONE, and enterSmsCode then types the code the server
        // sent to that phone.
        shadowOf(list).receiveResult(check.intent, 199, new Intent().putExtra("phone", Seed.LI_PHONE));

        SignSteps.enterSmsCode(server, Seed.LI_PHONE);
        assertEquals(HandSignPreviewActivity.class.getName(), started().intent.getComponent().getClassName());
    }
}

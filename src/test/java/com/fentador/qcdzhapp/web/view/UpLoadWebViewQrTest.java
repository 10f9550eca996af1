/*
 * Scans a QR content string into UpLoadWebView and follows each flow the page hands over: a
 * certificate application with a handwritten signature over the server's hash, a hash poll that
 * cannot reach its server, a hand signature confirmed by SMS code and stamped into the PDF, a
 * third-party certificate sync, a certificate after a liveness check, and codes missing required
 * fields. setUp starts the server and the app. tearDown releases the QrCodeUtil instance before
 * stopping the server, so one flow's state does not carry into the next test. The helpers share
 * the page field: scan sets it, and started and endsWith read it.
 */
package com.fentador.qcdzhapp.web.view;

import android.content.Intent;
import android.os.Looper;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.certification.HandSignActivity;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.fentador.qcdzhapp.old.QrCodeUtil;
import com.fentador.qcdzhapp.pdfsign.view.HandWriteActivity;
import com.fentador.qcdzhapp.pdfsign.view.Probe;
import com.fentador.qcdzhapp.pdfsign.view.SignSteps;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QrCodeUtil's flows as UpLoadWebView hands them over. */
@RunWith(RobolectricTestRunner.class)
public class UpLoadWebViewQrTest {

    private StandInServer server;
    /**
     * Set by scan and read by started and endsWith, so those helpers act on the most recently
     * scanned page.
     */
    private UpLoadWebView page;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        SignSteps.startApp();
    }

    @After
    public void tearDown() {
        // QrCodeUtil is reached through getInstance with the application, so its state outlives
        // the activity unless released here.
        QrCodeUtil.getInstance(RuntimeEnvironment.getApplication()).release();
        server.stop();
    }

    /** The page SjMainActivity opens for a scanned code. */
    private UpLoadWebView scan(String content) {
        page = Robolectric.buildActivity(UpLoadWebView.class, new Intent().putExtra("content", content)).setup().get();
        return page;
    }

    private ShadowActivity.IntentForResult started() {
        // Child screens start only after server round trips, so this waits up to 10 s; peeking
        // first keeps the wait from consuming the started intent.
        assertTrue(Host.idleUntil(() -> shadowOf(page).peekNextStartedActivityForResult() != null, 10000));
        return shadowOf(page).getNextStartedActivityForResult();
    }

    /** Waits for the page to end with text, back on the home screen. */
    private void endsWith(String text) {
        // The toast is read only after the page finishes, so it is the final message, and the home
        // screen must be the next screen the page started.
        assertTrue(Host.idleUntil(page::isFinishing, 10000));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCaSigningCodeAppliesTheCertificateAndSignsTheServersHash() throws Exception {
        // With handWrite set, the CA flow goes through HandWriteActivity, which the test expects
        // next.
        SystemUtil.setSharedBoolean("handWrite", true);
        scan("signType=smca&userName=" + Seed.ZHANG_NAME + "&cerNo=" + Seed.ZHANG_CERNO + "&busiId=" + Seed.B_SETUP
                + "&id=" + Seed.S_ZHANG + "&area=" + Config.AREA);
        SignSteps.applyCert("123456", "123456");

        ShadowActivity.IntentForResult write = started();
        assertEquals(HandWriteActivity.class.getName(), write.intent.getComponent().getClassName());
        // The pad is built as its own activity from the started intent, and its result is handed
        // back to the page by hand, as Robolectric does not route results between built
        // activities.
        HandWriteActivity pad = Robolectric.buildActivity(HandWriteActivity.class, write.intent).setup().get();
        SignSteps.draw(pad.findViewById(R.id.pad));
        pad.findViewById(R.id.btn_ok).performClick();
        shadowOf(page).receiveResult(write.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());

        // the hash is polled every 3 s until the SDK asks for the PIN
        for (int i = 0; i < 5 && !Host.idleUntil(() -> SignSteps.shown("请输入证书PIN码"), 1000); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        SignSteps.enterPin("123456");
        endsWith("签名成功");
        // the signature covers B1001's document, which now carries it, and 张三 has signed
        assertTrue(Probe.signed(server, Seed.B_SETUP, Seed.ZHANG_CERNO));
        // The downloaded PDF must contain the signature block marker, so the signature was
        // embedded in the document and not only recorded.
        assertTrue(Probe.fetch(server, "/namereg/downloadPDF.action?id=" + Seed.B_SETUP).contains("%SPSign-Begin SPSign1"));
    }

    /** The hash poll cannot reach the signing server: the page ends with the network error. */
    @Test
    public void anUnreachableHashPollEndsThePage() {
        SystemUtil.setSharedBoolean("handWrite", true);
        scan("signType=smca&userName=" + Seed.ZHANG_NAME + "&cerNo=" + Seed.ZHANG_CERNO + "&busiId=" + Seed.B_SETUP
                + "&id=" + Seed.S_ZHANG + "&area=" + Config.AREA);
        SignSteps.applyCert("123456", "123456");
        ShadowActivity.IntentForResult write = started();
        HandWriteActivity pad = Robolectric.buildActivity(HandWriteActivity.class, write.intent).setup().get();
        SignSteps.draw(pad.findViewById(R.id.pad));
        pad.findViewById(R.id.btn_ok).performClick();
        shadowOf(page).receiveResult(write.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        // the signature picture went to the server; its hash is then asked for at a dead address
        SystemUtil.setSharedString("xinAn_newSign_url", "http://127.0.0.1:1");
        // Up to three 3 s steps of the looper give the poll time to fail; the loop stops as soon
        // as the page is finishing.
        for (int i = 0; i < 3 && !Host.idleUntil(page::isFinishing, 1000); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        endsWith("网络异常");
    }

    @Test
    public void aHandSigningCodeChecksTheSmsCodeAndUploadsTheSignature() throws Exception {
        // nPageNo=2 and the box x0=430, y0=151, x1=512, y1=222 say where the signature goes; the
        // assertion at the end checks where it landed.
        scan("signType=sxqm&area=" + Config.AREA + "&cerNo=" + Seed.WANG_CERNO + "&userName=" + Seed.WANG_NAME
                + "&busiId=" + Seed.B_SETUP + "&nPageNo=2&x0=430&y0=151&x1=512&y1=222&phoneNumber=" + Seed.WANG_PHONE
                + "&pdfVersion=1");
        SignSteps.enterSmsCode(server, Seed.WANG_PHONE);
        ShadowActivity.IntentForResult start = started();
        assertEquals(HandSignActivity.class.getName(), start.intent.getComponent().getClassName());
        // The result below is delivered under this intent, so the page matches it to request code
        // 899.
        assertEquals(899, start.requestCode);

        HandSignActivity hand = Robolectric.buildActivity(HandSignActivity.class, start.intent).setup().get();
        SignSteps.draw(hand.findViewById(R.id.pad));
        hand.findViewById(R.id.btn_sign).performClick();
        assertTrue(Host.idleUntil(hand::isFinishing, 10000));
        // Null data: the page gets only the result code the hand-sign screen set.
        shadowOf(page).receiveResult(start.intent, shadowOf(hand).getResultCode(), null);
        endsWith("您已成功完成电子签名");
        // the picture lies where the app puts a stamp for that position: 352,630 - 472,710
        assertTrue(Probe.fetch(server, "/namereg/downloadPDF.action?id=" + Seed.B_SETUP).contains("120.00 0 0 60.00 352.00 640.00 cm BI"));
    }

    @Test
    public void aThirdPartyCodeGetsTheHoldersCertificateAndSyncsItThere() {
        // bu points the sync at the test server's realNameAuthUpdate action; pId carries the
        // holder's certificate number.
        scan("uId=U1001&pId=" + Seed.WANG_CERNO + "&bu=" + server.url() + "/ICPSP/login/realNameAuthUpdate.action");
        SignSteps.applyCert("123456", "123456");
        endsWith("证书申请成功！");
    }

    @Test
    public void aCertificateIsAppliedForAfterTheRealNameCheckTheCodeAsksFor() {
        // cloudApply=true makes a passed liveness check continue into the certificate application
        // rather than end the page.
        scan("flag=saic&cloudApply=true&name=" + Seed.ZHANG_NAME + "&paperNumber=" + Seed.ZHANG_CERNO + "&area=" + Config.AREA);
        ShadowActivity.IntentForResult check = started();
        assertEquals(SilentLiveStartActivity.class.getName(), check.intent.getComponent().getClassName());
        // the liveness check, past its licence, reports success
        shadowOf(page).receiveResult(check.intent, 199, new Intent());
        SignSteps.applyCert("123456", "123456");
        endsWith("证书申请成功！");
    }

    @Test
    public void incompleteCodesEndOnTheHomeScreen() {
        // This signing code carries no busiId, so the page ends straight away with 业务编号为空 instead
        // of applying for a certificate.
        scan("signType=smca&userName=" + Seed.ZHANG_NAME + "&cerNo=" + Seed.ZHANG_CERNO + "&area=" + Config.AREA);
        endsWith("业务编号为空");
        // Appending "1" to a seeded certificate number gives a number the server holds no
        // real-name record for.
        scan("uId=U1001&pId=" + Seed.SUN_CERNO + "1&bu=" + server.url());
        endsWith("未查询到该证件号的实名信息");
    }
}

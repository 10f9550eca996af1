/*
 * Robolectric tests for SignForwardNoIndexActivity, the sign screen for one signer (cerNo) of one
 * business, or of the single document named by pdfFlag and pdfCode. Each test grants phone and
 * storage permissions, builds the screen with start, and works through the dialogs it opens. These
 * are the way picker, the certificate application, the SMS code and the PIN page, and each is
 * found by await as the latest shown dialog. Results are checked through toasts, the texts still
 * visible in the window, and the PDF and sign state read back from the server with Probe. busiType
 * is a field, not a start parameter, so a test that needs 08 sets it before calling start.
 */
package com.fentador.qcdzhapp.pdfsign.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.certification.HandSignActivity;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.silentlive.view.SilentLiveStartActivity;
import com.fentador.qcdzhapp.utils.view.GetVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignForwardNoIndexActivityTest {

    private StandInServer server;
    private SignForwardNoIndexActivity activity;
    /**
     * Starts each test as 02; a test that sets 08 keeps that value for all of its later start
     * calls.
     */
    private String busiType = "02";

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // Granted before any screen starts, so the permission checks pass under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void xinAnSigningAppliesACertificateRecordsTheVideoAndUploadsTheSignedPdf() throws Exception {
        start(Seed.B_SETUP, Seed.WANG_CERNO, null, null);
        // The 签名 button shows up once the PDF and signer lookups have returned, so the test waits
        // for it before tapping.
        assertTrue(Host.idleUntil(() -> find(root(), "签名") != null, 5000));
        find(root(), "签名").performClick();
        pick("信安证书签名");
        applyCert();
        // 王五 owes the business a video: agree, record, watch, upload
        await(d -> d.findViewById(R.id.btn_ok) != null).findViewById(R.id.btn_ok).performClick();
        File video = Probe.video();
        Probe.answer(activity, GetVideoActivity.class, 21, new Intent().putExtra("length", 5).putExtra("path", video.getPath()));
        Probe.answer(activity, VideoActivity.class, 31, new Intent().putExtra("path", video.getPath()));
        // 123456 matches the PIN that applyCert set, so the signing succeeds.
        enterPin("123456");

        assertTrue(Host.idleUntil(() -> "签名成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // After success the 签名 button must be gone while other texts remain, so the window has
        // been refreshed and not emptied.
        assertTrue(Host.idleUntil(() -> Host.visibleTexts(root()).size() > 1 && find(root(), "签名") == null, 5000));
        assertTrue(Probe.signed(server, Seed.B_SETUP, Seed.WANG_CERNO));
        String pdf = Probe.fetch(server, "/namereg/downloadPDF.action?id=" + Seed.B_SETUP);
        // The uploaded PDF must hold an SPSign1 block and a SignValue. The placement is inset in
        // the 312,620 - 512,720 box by 352-312 = 40 and 512-472 = 40 at the sides and by 630-620 =
        // 10 and 720-710 = 10 at top and bottom, which gives a stamp of 120 by 80.
        assertTrue(pdf.contains("%SPSign-Begin SPSign1") && pdf.contains("%SignValue:"));
        // the stamp lies in 王五's box on the signature page, 312,620 - 512,720
        assertTrue(pdf.contains("%Place: 1 352.00 630.00 472.00 710.00"));
    }

    @Test
    public void signedGzsIsClearedOnConfirmAndSignedAgainAfterTheLivenessCheck() throws Exception {
        // the 告知书 of B1003 is signed by its applicant 张三: first signing, with a new certificate;
        // a 告知书 is placed by its keyword for every business type, 08 too
        busiType = "08";
        // pdfFlag gzs with pdfCode GZS1003 points the screen at that one document of B_NAME_KEEP.
        start(Seed.B_NAME_KEEP, Seed.ZHANG_CERNO, "gzs", "GZS1003");
        assertTrue(Host.idleUntil(() -> find(root(), "签名") != null, 5000));
        find(root(), "签名").performClick();
        pick("信安证书签名");
        applyCert();
        enterPin("123456");
        assertTrue(Host.idleUntil(() -> "签名成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // The czzzflpdf check call reports signOver true once the document is signed.
        assertTrue(Probe.call(server, "czzzflpdf", "operateType", "check", "pdfCode", "GZS1003", "busiId", Seed.B_NAME_KEEP)
                .contains("\"signOver\":true"));

        // again: the screen offers to sign anew, clears the signature and signs with the certificate it has
        ShadowToast.reset();
        // The toast history was reset just before, so the later 签名成功 wait cannot match the first
        // signing's toast.
        start(Seed.B_NAME_KEEP, Seed.ZHANG_CERNO, "gzs", "GZS1003");
        // On a document that is already signed, the screen first asks whether to sign again; its
        // negative button is what leads on to the way picker here.
        Dialog again = await(d -> d instanceof androidx.appcompat.app.AlertDialog);
        assertTrue(Host.visibleTexts(again.getWindow().getDecorView()).contains("您已签名过名，是否重新签名"));
        ((androidx.appcompat.app.AlertDialog) again).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pick("信安证书签名");
        await(d -> d.findViewById(R.id.btn_ok) != null).findViewById(R.id.btn_ok).performClick();
        // A certificate already exists, so the btn_ok dialog leads to a liveness check, answered
        // with 199, instead of a new application.
        Probe.answer(activity, SilentLiveStartActivity.class, 199, null);
        enterPin("123456");
        assertTrue(Host.idleUntil(() -> "签名成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        String pdf = Probe.fetch(server, "/ICPSP/wechat/index.action?method=hqpdfcl&busiId=" + Seed.B_NAME_KEEP + "&pdfCode=GZS1003&pdfFlag=gzs");
        // SPSign1 with no SPSign2 shows that the earlier signature was removed before the new one
        // was added.
        assertTrue(pdf.contains("%SPSign-Begin SPSign1") && !pdf.contains("SPSign2"));
    }

    @Test
    public void handWaySendsTheCodeAndOpensHandSigningAtTheSignersBox() throws Exception {
        start(Seed.B_SETUP, Seed.ZHANG_CERNO, null, null);
        assertTrue(Host.idleUntil(() -> find(root(), "签名") != null, 5000));
        find(root(), "签名").performClick();
        pick("手写签名");
        // The hand way first sends an SMS code, and the toast names the phone by its last four
        // digits.
        Dialog code = await(d -> d.findViewById(R.id.et_num) != null);
        assertEquals("短信已发送至尾号为：0001的手机上", ShadowToast.getTextOfLatestToast());
        ((TextView) code.findViewById(R.id.et_num)).setText("000000");
        code.findViewById(R.id.btn_submit).performClick();
        // A wrong code gives 短信校验失败 and leaves the 签名 button in place, which the next lines use.
        assertTrue(Host.idleUntil(() -> "短信校验失败".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // the button stays for another try
        find(root(), "签名").performClick();
        pick("手写签名");
        code = await(d -> d.findViewById(R.id.et_num) != null && d.isShowing());
        ((TextView) code.findViewById(R.id.et_num)).setText(server.lastSmsCode(Seed.ZHANG_PHONE));
        code.findViewById(R.id.btn_submit).performClick();
        // Answering HandSignActivity with 899 ends with 签名成功!; the returned intent shows the
        // position sent to the hand screen (page 2, x0 190), the signer's name, the server address
        // and pdfVersion 1.
        Intent hand = Probe.answer(activity, HandSignActivity.class, 899, null);
        assertEquals(2, hand.getIntExtra("pageIndex", 0));
        assertEquals("190", hand.getStringExtra("x0"));
        assertEquals(Seed.ZHANG_NAME, hand.getStringExtra("userName"));
        assertEquals(server.url(), hand.getStringExtra("appServer"));
        assertEquals("1", hand.getStringExtra("pdfVersion"));
        assertEquals("签名成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.idleUntil(() -> find(root(), "签名") == null, 5000));

        // a business that prescribes hand signing goes there at once, after the missing real-name check
        start(Seed.B_CLOSE, Seed.LI_CERNO, null, null);
        assertTrue(Host.idleUntil(() -> find(root(), "签名") != null, 5000));
        find(root(), "签名").performClick();
        // For LI_CERNO on B_CLOSE, 签名 goes straight to the liveness check, with no way picker.
        Probe.answer(activity, SilentLiveStartActivity.class, 199, new Intent().putExtra("phone", Seed.LI_PHONE));
        assertEquals(Seed.LI_NAME, Probe.answer(activity, HandSignActivity.class, 0, null).getStringExtra("userName"));
        // A result of 0 from HandSignActivity is reported with this retry toast.
        assertEquals("电子签名未成功请稍后重试!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aHandSignedGzsCarriesThePictureAtItsKeyword() throws Exception {
        busiType = "08";
        start(Seed.B_NAME_KEEP, Seed.ZHANG_CERNO, "gzs", "GZS1003");
        assertTrue(Host.idleUntil(() -> find(root(), "签名") != null, 5000));
        find(root(), "签名").performClick();
        pick("手写签名");
        Dialog code = await(d -> d.findViewById(R.id.et_num) != null);
        ((TextView) code.findViewById(R.id.et_num)).setText(server.lastSmsCode(Seed.ZHANG_PHONE));
        code.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000));
        // Here HandSignActivity really runs from the started intent: a stroke is drawn on the pad
        // and btn_sign uploads it.
        HandSignActivity hand = Robolectric.buildActivity(HandSignActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        SignSteps.draw(hand.findViewById(R.id.pad));
        hand.findViewById(R.id.btn_sign).performClick();
        assertTrue(Host.idleUntil(hand::isFinishing, 10000));
        // 60 x 40 from the keyword's line at 80,628, as the XinAn signing places a 告知书's stamp
        String pdf = Probe.fetch(server, "/ICPSP/wechat/index.action?method=hqpdfcl&busiId=" + Seed.B_NAME_KEEP + "&pdfCode=GZS1003&pdfFlag=gzs");
        // In a PDF content stream, a b c d e f cm sets the image matrix; here that is 60 wide, 30
        // high and placed at 80,633.
        assertTrue(pdf.contains("60.00 0 0 30.00 80.00 633.00 cm BI"));
    }

    @Test
    public void missingPdfSignedOrUnknownSignerPinMistakesAndAWrongPinAreTold() throws Exception {
        // B9999 has no PDF on the server, so the screen toasts and finishes.
        start("B9999", Seed.ZHANG_CERNO, null, null);
        assertTrue(Host.idleUntil(() -> activity.isFinishing(), 5000));
        assertEquals("获取PDF失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        // ZHANG has already signed B_NAME, SUN_CERNO is not a signer of B_SETUP, and the 签名
        // assertion below applies to that last screen.
        start(Seed.B_NAME, Seed.ZHANG_CERNO, null, null);
        assertTrue(Host.idleUntil(() -> "当前用户已签名".equals(ShadowToast.getTextOfLatestToast()), 5000));
        start(Seed.B_SETUP, Seed.SUN_CERNO, null, null);
        assertTrue(Host.idleUntil(() -> "未找到签名人信息".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(find(root(), "签名"));

        start(Seed.B_SETUP, Seed.ZHANG_CERNO, null, null);
        assertTrue(Host.idleUntil(() -> find(root(), "签名") != null, 5000));
        find(root(), "签名").performClick();
        pick("信安证书签名");
        Dialog apply = await(d -> d.findViewById(R.id.et_pin1) != null);
        ((TextView) apply.findViewById(R.id.et_pin1)).setText("12345");
        apply.findViewById(R.id.btn_submit).performClick();
        assertEquals("pin码长度只能为6位", ShadowToast.getTextOfLatestToast());
        ((TextView) apply.findViewById(R.id.et_pin1)).setText("123456");
        ((TextView) apply.findViewById(R.id.et_pin2)).setText("654321");
        apply.findViewById(R.id.btn_submit).performClick();
        assertEquals("对不起，您两次输入的 pin码不一致", ShadowToast.getTextOfLatestToast());
        ((TextView) apply.findViewById(R.id.et_pin2)).setText("123456");
        apply.findViewById(R.id.btn_submit).performClick();
        // A wrong PIN on the signing page ends the screen and leaves the server with no signature
        // for ZHANG.
        enterPin("000000");
        assertTrue(Host.idleUntil(() -> activity.isFinishing(), 5000));
        assertEquals("签名失败：PIN码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(Probe.signed(server, Seed.B_SETUP, Seed.ZHANG_CERNO));
    }

    private void start(String busiId, String cerNo, String pdfFlag, String pdfCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignForwardNoIndexActivity.class)
                .putExtra("areaCode", Config.AREA).putExtra("cerNo", cerNo).putExtra("busiId", busiId)
                .putExtra("busiType", busiType);
        // Without pdfFlag the screen works on the business's whole PDF.
        if (pdfFlag != null) {
            intent.putExtra("pdfFlag", pdfFlag).putExtra("pdfCode", pdfCode);
        }
        activity = Robolectric.buildActivity(SignForwardNoIndexActivity.class, intent).setup().get();
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    /** Taps the sign way in the picker. */
    private void pick(String way) {
        // The picker is the AlertDialog that has a list; the item clicked is the position of the
        // way's text among the dialog's visible texts.
        AlertDialog picker = (AlertDialog) await(d -> d instanceof AlertDialog && ((AlertDialog) d).getListView() != null);
        shadowOf(picker).clickOnItem(Host.visibleTexts(picker.getWindow().getDecorView()).indexOf(way));
    }

    /** Applies for a XinAn certificate with PIN 123456. */
    private void applyCert() {
        Dialog apply = await(d -> d.findViewById(R.id.et_pin1) != null);
        ((TextView) apply.findViewById(R.id.et_pin1)).setText("123456");
        ((TextView) apply.findViewById(R.id.et_pin2)).setText("123456");
        apply.findViewById(R.id.btn_submit).performClick();
    }

    /** Enters the certificate's PIN in the SDK's signing page. */
    private void enterPin(String code) {
        // The PIN page is recognised as an AlertDialog that holds an EditText; findEdit takes the
        // first one depth-first.
        AlertDialog pin = (AlertDialog) await(d -> d instanceof AlertDialog && findEdit(d.getWindow().getDecorView()) != null);
        findEdit(pin.getWindow().getDecorView()).setText(code);
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
    private static Dialog await(Predicate<Dialog> which) {
        // Waits up to 8 s until the most recently created dialog is showing and matches which;
        // older dialogs are never examined, even if they match.
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && which.test(ShadowDialog.getLatestDialog()), 8000));
        return ShadowDialog.getLatestDialog();
    }

    static View find(View view, String text) {
        // Matches a shown TextView, Buttons included as subclasses, whose whole text equals text;
        // the search is depth-first and returns the first hit, or null.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Testing instanceof ViewGroup in the loop condition stops the loop at once for a leaf,
        // before any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static EditText findEdit(View view) {
        // Returns the first EditText in depth-first order, whether or not it is shown, or null if
        // there is none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEdit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

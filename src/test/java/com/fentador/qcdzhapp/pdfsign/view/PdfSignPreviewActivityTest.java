/*
 * Robolectric tests for PdfSignPreviewActivity: showing a business PDF, submitting it once every
 * signer has signed, and routing apprType 03 through the AddOrderInfoActivity booking screen. Each
 * test starts the server and the app and logs in as ZHANGSAN before building the preview. The
 * preview is built from an intent carrying a map of link parameters plus busiType, either written
 * by hand or parsed from the served business page. open waits for btn_sign to become enabled,
 * confirmSubmit taps submit and accepts the confirmation, and results are read from the shadow
 * activity, its toasts and its dialogs.
 */
package com.fentador.qcdzhapp.pdfsign.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PdfSignPreviewActivityTest {

    private StandInServer server;
    /**
     * Kept so a test can drive the lifecycle, such as pause and resume, of the preview that open
     * built last.
     */
    private ActivityController<PdfSignPreviewActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        SignSteps.startApp();
        // Every test in this class runs logged in as ZHANGSAN.
        SignSteps.login(server, Seed.ZHANGSAN, Seed.ZHANGSAN_PASSWORD);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The preview as the business page's signPreview link opens it. */
    private PdfSignPreviewActivity open(String busiId, String busiType, String apprType) {
        // Mirrors the parameters of the signPreview link: id and busiId both carry the business
        // id, and apprType is left out when null, as the third test does.
        HashMap<String, String> map = new HashMap<>();
        map.put("uploadUrl", "/namereg/downloadPDF.action");
        map.put("id", busiId);
        map.put("busiId", busiId);
        map.put("busiType", busiType);
        if (apprType != null) {
            map.put("apprType", apprType);
        }
        return open(map, busiType);
    }

    /** The preview as the link on the served business page opens it (WebViewActivity parses the link). */
    private PdfSignPreviewActivity served(String busiId, String busiType) throws IOException {
        // Takes the signPreview link from the served index page up to its closing quote; &amp; is
        // unescaped before AppUtils.parseUrl splits the link into the map.
        Matcher link = Pattern.compile("(http://app\\.method\\?method=signPreview[^\"]*)\"")
                .matcher(Probe.fetch(server, "/template/app/appQygl/index.html?busiId=" + busiId));
        assertTrue(link.find());
        return open(AppUtils.getInstance().parseUrl(link.group(1).replace("&amp;", "&")), busiType);
    }

    private PdfSignPreviewActivity open(HashMap<String, String> map, String busiType) {
        Intent intent = new Intent().putExtra("map", map).putExtra("busiType", busiType);
        controller = Robolectric.buildActivity(PdfSignPreviewActivity.class, intent).setup();
        PdfSignPreviewActivity a = controller.get();
        // Waits up to 5 s for btn_sign to become enabled; a PDF that fails to download never gets
        // there, as the third test shows.
        assertTrue(Host.idleUntil(() -> a.findViewById(R.id.btn_sign).isEnabled(), 5000));
        return a;
    }

    private static void confirmSubmit(PdfSignPreviewActivity a) {
        // btn_submit can stay disabled while signers are missing, so this wait fails the assert
        // after 5 s in that case.
        assertTrue(Host.idleUntil(() -> a.findViewById(R.id.btn_submit).isEnabled(), 5000));
        a.findViewById(R.id.btn_submit).performClick();
        // The confirmation is found by its text prefix and accepted with btn_ok.
        SignSteps.dialogWith("是否确认提交").findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void aFullySignedBusinessIsSubmittedAndThePageToldWhereToGo() {
        PdfSignPreviewActivity a = open(Seed.B_NAME, "01", "00");
        // B_NAME's PDF has two pages, and the indicator reads 1 / 2 on the first load.
        assertNotNull(SignSteps.text(a.findViewById(R.id.frame), "第 1 / 2 页"));
        // coming back reloads the PDF in place of the one shown
        controller.pause().resume();
        assertTrue(Host.idleUntil(() -> a.findViewById(R.id.btn_sign).isEnabled(), 5000));
        // Exactly one child in frame after pause and resume shows that the reloaded PDF view
        // replaced the old one instead of being added next to it.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.frame)).getChildCount());

        confirmSubmit(a);
        // The success notice is dismissed with btn_ok, and only then is the result checked.
        Dialog notice = SignSteps.dialogWith("名称申报已提交成功，名称将保留至");
        notice.findViewById(R.id.btn_ok).performClick();

        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("index", result.getStringExtra("tag"));
        assertEquals(Seed.B_NAME, result.getStringExtra("busiId"));
        assertEquals("01", result.getStringExtra("busiType"));
        // For this name business the result carries tag index, the busiId and busiType given, and
        // regNo 0.
        assertEquals("0", result.getStringExtra("regNo"));
    }

    @Test
    public void apprType03BooksTheWindowVisitBeforeSubmitting() throws IOException {
        // the page's link carries the apprType 03 the seed gives B1002
        PdfSignPreviewActivity a = served(Seed.B_NAME, "01");
        confirmSubmit(a);
        // With apprType 03, confirming starts AddOrderInfoActivity with request code 110 instead
        // of submitting.
        assertTrue(Host.idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 5000));
        ShadowActivity.IntentForResult order = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AddOrderInfoActivity.class.getName(), order.intent.getComponent().getClassName());
        assertEquals(110, order.requestCode);
        // a cancelled booking leaves no submitting dialog behind
        shadowOf(a).receiveResult(order.intent, AddOrderInfoActivity.CANCEL, null);
        assertEquals("提交取消", ShadowToast.getTextOfLatestToast());
        // After the CANCEL result, no LoadingDialog may still be showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));

        // The booking screen is built from the same intent, and each save click toasts the first
        // field that is still wrong: name, then a seven-digit phone, then the date.
        AddOrderInfoActivity o = Robolectric.buildActivity(AddOrderInfoActivity.class, order.intent).setup().get();
        View save = o.findViewById(R.id.btn_submit);
        save.performClick();
        assertEquals("请输入联系人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) o.findViewById(R.id.et_name)).setText(Seed.ZHANG_NAME);
        ((EditText) o.findViewById(R.id.et_phone)).setText("1380000");
        save.performClick();
        assertEquals("请输入正确的联系电话", ShadowToast.getTextOfLatestToast());
        ((EditText) o.findViewById(R.id.et_phone)).setText(Seed.ZHANG_PHONE);
        save.performClick();
        assertEquals("请选择预约办理日期", ShadowToast.getTextOfLatestToast());
        o.findViewById(R.id.tv_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TextView date = o.findViewById(R.id.tv_date);
        assertTrue(Host.idleUntil(() -> date.getText().length() > 0, 5000));
        save.performClick();
        assertTrue(Host.idleUntil(o::isFinishing, 5000));
        // Saving finishes with AddOrderInfoActivity.BACK; handing that code back to the preview
        // leads to the success notice.
        assertEquals(AddOrderInfoActivity.BACK, shadowOf(o).getResultCode());

        shadowOf(a).receiveResult(order.intent, shadowOf(o).getResultCode(), null);
        SignSteps.dialogWith("名称申报已提交成功").findViewById(R.id.btn_ok).performClick();
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void submitWaitsForEverySignerAndShowsTheServersRefusals() {
        // B1001 has unsigned signers: it can be signed, not submitted
        PdfSignPreviewActivity a = open(Seed.B_SETUP, "02", "00");
        // Idles a full second with a condition that is never true, only to let loading settle; the
        // return value is ignored.
        Host.idleUntil(() -> false, 1000);
        assertFalse(a.findViewById(R.id.btn_submit).isEnabled());

        // a document the server does not have
        HashMap<String, String> map = new HashMap<>();
        map.put("uploadUrl", "/namereg/downloadPDF.action");
        map.put("id", "B9999");
        // Built without open, because open would wait for btn_sign, which a missing PDF never
        // enables.
        PdfSignPreviewActivity missing = Robolectric.buildActivity(PdfSignPreviewActivity.class,
                new Intent().putExtra("map", map).putExtra("busiType", "02")).setup().get();
        assertTrue(Host.idleUntil(() -> SignSteps.text(missing.findViewById(R.id.frame), "文件下载失败") != null, 5000));
        assertFalse(missing.findViewById(R.id.btn_sign).isEnabled());

        // submitted once, refused the second time
        PdfSignPreviewActivity first = open(Seed.B_NAME, "01", null);
        confirmSubmit(first);
        assertTrue(Host.idleUntil(first::isFinishing, 5000));
        PdfSignPreviewActivity again = open(Seed.B_NAME, "01", null);
        confirmSubmit(again);
        assertTrue(Host.idleUntil(() -> "提交失败：该业务已提交，请勿重复提交".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(again.isFinishing());
    }
}

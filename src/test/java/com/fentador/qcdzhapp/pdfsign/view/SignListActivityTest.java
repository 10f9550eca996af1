package com.fentador.qcdzhapp.pdfsign.view;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.certification.HandSignPreviewActivity;
import com.fentador.qcdzhapp.old.MobileSignAty;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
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
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignListActivityTest {

    private StandInServer server;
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
        Intent intent = new Intent().putExtra("busiId", busiId).putExtra("busiType", "02")
                .putExtra("pdfUrl", server.url() + Api.PROJECT_NAME + "/namereg/downloadPDF.action?id=" + busiId);
        list = Robolectric.buildActivity(SignListActivity.class, intent).setup().get();
        assertTrue(Host.idleUntil(() -> rows().getAdapter().getCount() > 0, 5000));
        return list;
    }

    private ListView rows() {
        return list.findViewById(R.id.list_view);
    }

    private View row(int i) {
        return rows().getAdapter().getView(i, null, rows());
    }

    private String name(int i) {
        return ((TextView) row(i).findViewById(R.id.tv_name)).getText().toString();
    }

    private boolean signed(int i) {
        return row(i).findViewById(R.id.iv_signed).getVisibility() == View.VISIBLE;
    }

    /** Waits for the screen the list starts, and answers it. */
    private ShadowActivity.IntentForResult started() {
        assertTrue(Host.idleUntil(() -> shadowOf(list).peekNextStartedActivityForResult() != null, 10000));
        return shadowOf(list).getNextStartedActivityForResult();
    }

    /** Stamps in MobileSignAty with the PIN and hands its result to the list. */
    private MobileSignAty stamp(ShadowActivity.IntentForResult start, String pin) {
        assertEquals(MobileSignAty.class.getName(), start.intent.getComponent().getClassName());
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
        assertEquals(0, start.requestCode);
        list = Robolectric.buildActivity(SignListActivity.class, start.intent).setup().get();
        assertTrue(Host.idleUntil(() -> rows().getAdapter().getCount() == 3, 5000));

        assertEquals(Seed.ZHANG_NAME, name(0));
        assertEquals(Seed.WANG_NAME, name(1));
        assertEquals(Seed.ENT_NAME + "(" + Seed.ZHAO_NAME + ")", name(2));

        row(1).findViewById(R.id.btn_share).performClick();
        assertTrue(Host.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null, 5000));
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        String prefix = "签名通知:" + server.url() + Api.SIGN_SHARE_URL + "?";
        assertTrue(text, text.startsWith(prefix));
        assertTrue(SignSteps.get(text.substring("签名通知:".length())).contains("签名人：" + Seed.WANG_NAME + "（待签名）"));
    }

    @Test
    public void xinAnSigningAppliesACertificateStampsThePdfAndUploadsIt() throws Exception {
        open(Seed.B_SETUP);
        row(0).findViewById(R.id.btn_sign).performClick();
        SignSteps.chooseWay("信安证书签名");
        SignSteps.applyCert("123456", "123456");
        ShadowActivity.IntentForResult start = started();
        assertEquals(999, start.requestCode);

        MobileSignAty sign = stamp(start, "123456");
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
        assertEquals(899, start.requestCode);

        HandSignPreviewActivity hand = Robolectric.buildActivity(HandSignPreviewActivity.class, start.intent).setup().get();
        assertNotNull(SignSteps.text(hand.findViewById(R.id.frame), "第 2 / 2 页"));
        hand.findViewById(R.id.btn_sign).performClick();
        SignSteps.draw(hand.findViewById(R.id.pad));
        hand.findViewById(R.id.btn_sign).performClick();
        assertTrue(Host.idleUntil(hand::isFinishing, 10000));
        shadowOf(list).receiveResult(start.intent, shadowOf(hand).getResultCode(), null);

        SignSteps.dialogWith("您已成功完成电子签名").findViewById(android.R.id.button1).performClick();
        assertTrue(Host.idleUntil(() -> signed(1), 5000));
    }

    @Test
    public void aSignerWhoOwesAVideoRecordsAndUploadsItBeforeStamping() throws Exception {
        open(Seed.B_SETUP);
        row(1).findViewById(R.id.btn_sign).performClick();
        SignSteps.chooseWay("信安证书签名");
        SignSteps.applyCert("654321", "654321");
        SignSteps.dialogWith(list.getString(R.string.video_check_notify)).findViewById(R.id.btn_ok).performClick();
        ShadowActivity.IntentForResult record = started();
        assertEquals(GetVideoActivity.class.getName(), record.intent.getComponent().getClassName());

        // the camera's recording, as GetVideoActivity hands it back
        File video = new File(list.getCacheDir(), "VIDEO_1.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        shadowOf(list).receiveResult(record.intent, 21, new Intent().putExtra("length", 5).putExtra("path", video.getPath()));
        ShadowActivity.IntentForResult preview = started();
        assertEquals(30, preview.requestCode);
        VideoActivity play = Robolectric.buildActivity(VideoActivity.class, preview.intent).setup().get();
        play.findViewById(R.id.btn_upload).performClick();
        shadowOf(list).receiveResult(preview.intent, shadowOf(play).getResultCode(), shadowOf(play).getResultIntent());

        assertTrue(Host.idleUntil(() -> "视频上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(999, started().requestCode);
    }
}

/*
 * Exercises IDCardUploadActivity in three modes chosen by intent extras. The default mode sends
 * both sides for discernment, "webView" posts them to the page's upload URL, and "ocr" checks the
 * card against the expected person. Each test starts a local server, builds the activity from the
 * given extras, supplies front and back pictures through camera or gallery results, and presses
 * submit. It then polls until the screen finishes or a toast appears, and reads the result code
 * and intent. Pictures come from card, as files in the app's files directory, some with a qr
 * payload naming a person.
 */
package com.fentador.qcdzhapp.web.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.view.GetIDCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IDCardUploadActivityTest {

    /**
     * The qr payload for the person the ocr test expects. timeLimit is the card's start and end
     * concatenated with no separator, and the ocr result must return them as separate extras.
     */
    private static final String ZHANG_CARD = "name=" + Uri.encode(Seed.ZHANG_NAME) + "&number=" + Seed.ZHANG_CERNO
            + "&timeLimit=" + Seed.ZHANG_CARD_START + Seed.ZHANG_CARD_END;

    private StandInServer server;
    /**
     * Its files directory holds every picture the tests create.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private IDCardUploadActivity start(Intent intent) {
        // Sets the activity class on the caller's intent, so tests build intents from extras
        // alone.
        return Robolectric.buildActivity(IDCardUploadActivity.class, intent.setClass(app, IDCardUploadActivity.class)).setup().get();
    }

    /** Picks a side's picture from the gallery (iv1 front, iv2 back), past the sample hint. */
    private void pick(IDCardUploadActivity activity, int side, File picture) {
        H5.click(activity.findViewById(side));
        H5.choose("从相册选择上传");
        // A sample-hint dialog may appear before the gallery opens; when one is showing, its OK is
        // pressed so the gallery request goes out.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        }
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private File card(String name, String qr) throws Exception {
        // Pictures are 480x300; qr is null for a picture with no payload.
        return H5.picture(new File(app.getFilesDir(), name), 480, 300, qr);
    }

    @Test
    public void cardTakenAndPickedIsSentForDiscernment() throws Exception {
        // UpLoadWebView's upLoadIDCard content
        IDCardUploadActivity activity = start(new Intent().putExtra("zzlx", "1").putExtra("uuid", "U1")
                .putExtra("busiId", Seed.B_SETUP).putExtra("areaCode", Config.AREA));
        assertEquals("拍摄上传您的二代身份证", ((TextView) activity.findViewById(R.id.tv_tip)).getText().toString());
        H5.click(activity.findViewById(R.id.iv1));
        H5.choose("拍照");
        // Cancelling the front-side hint must store id_front_notify as false.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(SystemUtil.getSharedBoolean("id_front_notify", true));
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GetIDCardActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The camera screen gets index 0 for the front side and the zzlx passed in.
        assertEquals(0, camera.intent.getIntExtra("index", -1));
        assertEquals("1", camera.intent.getStringExtra("zzlx"));
        // The camera answers with result code 60 and the picture's path in picPath.
        shadowOf(activity).receiveResult(camera.intent, 60, new Intent().putExtra("picPath", card("front.jpg", null).getPath()));
        pick(activity, R.id.iv2, card("back.jpg", null));

        H5.click(activity.findViewById(R.id.btn_submit));
        assertTrue(Host.idleUntil(activity::isFinishing, 5000));
        // This mode ends with result code 10, not RESULT_OK.
        assertEquals(10, shadowOf(activity).getResultCode());
    }

    @Test
    public void missingSideRefusedPictureAndBack() throws Exception {
        IDCardUploadActivity activity = start(new Intent().putExtra("zzlx", "52").putExtra("uuid", "U2"));
        pick(activity, R.id.iv1, card("front.jpg", null));
        H5.click(activity.findViewById(R.id.btn_submit));
        // With only the front picked, submit only toasts.
        assertEquals("请先拍摄完再上传", ShadowToast.getTextOfLatestToast());
        File notAPicture = new File(app.getFilesDir(), "back.jpg");
        // Text bytes under a .jpg name, so the back side cannot be read as an image.
        Files.write(notAPicture.toPath(), "not a picture".getBytes("UTF-8"));
        pick(activity, R.id.iv2, notAPicture);
        H5.click(activity.findViewById(R.id.btn_submit));
        assertTrue(Host.idleUntil(activity::isFinishing, 5000));
        // An unreadable side ends the screen with code 9 and the reason in the msg extra.
        assertEquals(9, shadowOf(activity).getResultCode());
        assertEquals("图片无法识别，请重新拍摄", shadowOf(activity).getResultIntent().getStringExtra("msg"));

        activity = start(new Intent().putExtra("zzlx", "1"));
        H5.click(activity.findViewById(R.id.iv_back));
        // Going back before picking anything ends the screen with code 8.
        assertEquals(8, shadowOf(activity).getResultCode());
    }

    @Test
    public void webViewModeUploadsBothSidesToThePagesUrl() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("method", "uploadFile");
        map.put("uploadType", "idcard");
        map.put("zzlx", "1");
        map.put("busiId", Seed.B_SETUP);
        // The relative upload path the page supplies; the whole map travels as a Serializable
        // HashMap extra.
        map.put("uploadUrl", "/reg/ruleUploadPersonAjax.action");
        IDCardUploadActivity activity = start(new Intent().putExtra("zzlx", "1").putExtra("flag", "webView").putExtra("map", map));
        pick(activity, R.id.iv1, card("front.jpg", null));
        pick(activity, R.id.iv2, card("back.jpg", null));
        H5.click(activity.findViewById(R.id.btn_submit));
        assertTrue(Host.idleUntil(activity::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("flag", false));
        // The returned value must be JSON whose files array starts with file1; the assert message
        // prints it on failure.
        assertTrue(result.getStringExtra("value"), result.getStringExtra("value").contains("\"files\":[{\"name\":\"file1\""));
    }

    @Test
    public void ocrModeReturnsTheCardOfThePersonOnly() throws Exception {
        // SilentLiveStartActivity's OCR step
        Intent intent = new Intent().putExtra("flag", "ocr").putExtra("name", Seed.ZHANG_NAME)
                .putExtra("cerNo", Seed.ZHANG_CERNO).putExtra("phone", Seed.ZHANG_PHONE);
        IDCardUploadActivity activity = start(intent);
        File front = card("front.jpg", ZHANG_CARD);
        File back = card("back.jpg", null);
        pick(activity, R.id.iv1, front);
        pick(activity, R.id.iv2, back);
        H5.click(activity.findViewById(R.id.btn_submit));
        assertTrue(Host.idleUntil(activity::isFinishing, 5000));
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries both picture paths, the start and end dates taken from the front's
        // payload, and the phone from the intent.
        assertEquals(front.getPath(), result.getStringExtra("frontPath"));
        assertEquals(back.getPath(), result.getStringExtra("backPath"));
        assertEquals(Seed.ZHANG_CARD_START, result.getStringExtra("startDate"));
        assertEquals(Seed.ZHANG_CARD_END, result.getStringExtra("endDate"));
        assertEquals(Seed.ZHANG_PHONE, result.getStringExtra("phone"));

        activity = start(intent);
        // A card whose payload names another person, so the check against the intent's name and
        // number must fail.
        pick(activity, R.id.iv1, card("li.jpg", "name=" + Uri.encode(Seed.LI_NAME) + "&number=" + Seed.LI_CERNO + "&timeLimit=" + Seed.LI_CARD_START + Seed.LI_CARD_END));
        pick(activity, R.id.iv2, back);
        H5.click(activity.findViewById(R.id.btn_submit));
        assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("当前证件"), 5000));
        assertEquals("当前证件与需认证人员（张三）信息不符，请重新拍摄。", ShadowToast.getTextOfLatestToast());
        // A mismatch leaves the screen open for another picture.
        assertFalse(activity.isFinishing());

        // A front with no payload yields no card data; after the failure toast, iv1 must hold no
        // tag.
        pick(activity, R.id.iv1, card("blank.jpg", null));
        pick(activity, R.id.iv2, back);
        H5.click(activity.findViewById(R.id.btn_submit));
        assertTrue(Host.idleUntil(() -> "未识别到身份证信息，请重新拍摄".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(activity.findViewById(R.id.iv1).getTag());
    }
}

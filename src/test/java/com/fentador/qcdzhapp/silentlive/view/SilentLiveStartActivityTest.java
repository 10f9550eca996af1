/*
 * Tests the liveness-based real-name check screen. It is started with a name, card number, card
 * dates and area. It sends an SMS code, checks the typed code, then starts SilentLivenessActivity
 * for result with request code 199. The capture returns a SimpleImageStore key, and the stored
 * face picture goes to the server check. The screen then finishes with 199 and the phone, or with
 * 198 and a msg. The shared silent_get_photo flag decides whether IDCardUploadActivity runs first
 * to fill in the dates and phone; cancelling that step yields 197.
 */
package com.fentador.qcdzhapp.silentlive.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.callback.CheckRealCallBack;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.web.view.IDCardUploadActivity;
import com.obrilio.silent.util.SimpleImageStore;
import com.obrilio.silent.view.SilentLivenessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SilentLiveStartActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // as the area config leaves it (initConfig): no ID-card step before the check
        SystemUtil.setSharedBoolean("silent_get_photo", false);
        // Both permissions are granted in advance, so no test depends on a permission prompt
        // before the capture starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The web business "saic" (UpLoadWebView's extras): SMS code, capture, face check, saved record. */
    @Test
    public void passedCheckIsSavedAndTheCallerGetsThePhone() {
        SilentLiveStartActivity activity = start(Seed.ZHAO_NAME, Seed.ZHAO_CERNO, Seed.ZHAO_CARD_START, Seed.ZHAO_CARD_END);
        // effDate arrives compact and is shown with dashes: Seed.ZHAO_CARD_START displays as
        // 2018-08-15.
        assertEquals("2018-08-15", ((TextView) activity.findViewById(R.id.tv_start)).getText().toString());
        ShadowActivity.IntentForResult capture = captureStarted(activity, Seed.ZHAO_PHONE);
        assertEquals(SilentLivenessActivity.class.getName(), capture.intent.getComponent().getClassName());
        // 199 is both the capture's request code and, below, the screen's success result code.
        assertEquals(199, capture.requestCode);

        // what follows the SenseTime licence check: the capture's face picture under its store key
        SimpleImageStore.getInstance().put("face", face());
        // The result carries only the store key. The screen reads the picture from
        // SimpleImageStore by that key, so the put above must come first.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("result_image_key", "face"));
        // Face check, saving and reply come after the result, so the test allows up to 10000 ms.
        assertTrue(Host.idleUntil(activity::isFinishing, 10000));
        assertEquals(199, shadowOf(activity).getResultCode());
        assertEquals(Seed.ZHAO_PHONE, shadowOf(activity).getResultIntent().getStringExtra("phone"));

        // A one-element array lets the anonymous callback store an answer that the lambda below
        // reads.
        String[] record = new String[1];
        // Asking isCheckReal afterwards shows the pass was saved. success yields the phone and
        // fail yields its message, so either one ends the wait.
        CommonUtil.getInstance().isCheckReal(Seed.ZHAO_NAME, Seed.ZHAO_CERNO, new CheckRealCallBack() {
            @Override
            public void success(String phone, long time) {
                record[0] = phone;
            }

            @Override
            public void fail(String msg) {
                record[0] = msg;
            }
        });
        assertTrue(Host.idleUntil(() -> record[0] != null, 5000));
        // The record holds the phone, not a failure message.
        assertEquals(Seed.ZHAO_PHONE, record[0]);
    }

    /** The capture's own failure (no SenseTime licence file) ends the check with its text. */
    @Test
    public void missingLicenceFailsTheCheckWithItsText() {
        SilentLiveStartActivity activity = start(Seed.ZHAO_NAME, Seed.ZHAO_CERNO, Seed.ZHAO_CARD_START, Seed.ZHAO_CARD_END);
        ShadowActivity.IntentForResult capture = captureStarted(activity, Seed.ZHAO_PHONE);

        // The capture screen itself is built. Without its licence file it finishes on its own and
        // toasts the error string.
        SilentLivenessActivity liveness = Robolectric.buildActivity(SilentLivenessActivity.class, capture.intent).setup().get();
        assertTrue(Host.idleUntil(liveness::isFinishing, 5000));
        String text = RuntimeEnvironment.getApplication().getString(R.string.txt_error_license_not_found);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        // Its code and intent are passed back unchanged, and the start screen turns them into 198
        // with the same text in msg.
        shadowOf(activity).receiveResult(capture.intent, shadowOf(liveness).getResultCode(), shadowOf(liveness).getResultIntent());
        assertEquals(198, shadowOf(activity).getResultCode());
        assertEquals(text, shadowOf(activity).getResultIntent().getStringExtra("msg"));
    }

    /** A wrong SMS code stops before the capture; the server refuses another card validity. */
    @Test
    public void wrongCodeAndWrongCardValidityAreRefused() {
        // expDate 20990101 differs from the card's validity the server holds, so the refusal comes
        // only after the face check.
        SilentLiveStartActivity activity = start(Seed.ZHAO_NAME, Seed.ZHAO_CERNO, Seed.ZHAO_CARD_START, "20990101");
        String code = sendCode(activity, Seed.ZHAO_PHONE);
        // A code that surely differs from the one sent: 000000, or 111111 when the real code is
        // itself 000000.
        ShadowActivity.IntentForResult capture = startCapture(activity, code.equals("000000") ? "111111" : "000000");
        // null means a toast came first and no capture was started.
        assertEquals(null, capture);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        // The same screen then accepts the right code and starts the capture.
        capture = startCapture(activity, code);
        SimpleImageStore.getInstance().put("face", face());
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("result_image_key", "face"));
        assertTrue(Host.idleUntil(activity::isFinishing, 10000));
        assertEquals(198, shadowOf(activity).getResultCode());
        assertEquals("身份证有效期不符", shadowOf(activity).getResultIntent().getStringExtra("msg"));
    }

    /** The ID-card step first (its dates and phone fill the form, its cancel is 197); sign mode finds the phone. */
    @Test
    public void idCardStepAndSignModeFillTheForm() throws IOException {
        // setUp sets the flag to false before each test, so true applies only to this test.
        SystemUtil.setSharedBoolean("silent_get_photo", true);
        // No dates given, so they are expected to come from the ID-card step.
        SilentLiveStartActivity activity = start(Seed.ZHAO_NAME, Seed.ZHAO_CERNO, null, null);
        ShadowActivity.IntentForResult idCard = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IDCardUploadActivity.class.getName(), idCard.intent.getComponent().getClassName());
        assertEquals("ocr", idCard.intent.getStringExtra("flag"));
        assertEquals(Seed.ZHAO_CERNO, idCard.intent.getStringExtra("cerNo"));
        // The same JPEG file is passed as both the front and back side.
        String side = new File(RuntimeEnvironment.getApplication().getCacheDir(), "side.jpg").getPath();
        try (FileOutputStream out = new FileOutputStream(side)) {
            face().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // startDate is shown as 2018-08-15, endDate 00000000 as 长期, and the phone fills et_phone.
        shadowOf(activity).receiveResult(idCard.intent, Activity.RESULT_OK, new Intent().putExtra("frontPath", side)
                .putExtra("backPath", side).putExtra("startDate", Seed.ZHAO_CARD_START).putExtra("endDate", "00000000")
                .putExtra("phone", Seed.ZHAO_PHONE));
        assertEquals("2018-08-15", ((TextView) activity.findViewById(R.id.tv_start)).getText().toString());
        assertEquals("长期", ((TextView) activity.findViewById(R.id.tv_end)).getText().toString());
        assertEquals(Seed.ZHAO_PHONE, ((EditText) activity.findViewById(R.id.et_phone)).getText().toString());
        // A second screen, whose ID-card step answers 8. The screen then ends with 197.
        activity = start(Seed.ZHAO_NAME, Seed.ZHAO_CERNO, null, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 8, null);
        assertEquals(197, shadowOf(activity).getResultCode());

        // Sign mode, with no phone typed: the screen looks the phone up for the card, so et_phone
        // fills with ZHANG_PHONE after the server answers.
        Intent sign = new Intent(RuntimeEnvironment.getApplication(), SilentLiveStartActivity.class)
                .putExtra("userName", Seed.ZHANG_NAME).putExtra("idCardNumber", Seed.ZHANG_CERNO)
                .putExtra("areaCode", Config.AREA).putExtra("flag", "sign");
        EditText phone = Robolectric.buildActivity(SilentLiveStartActivity.class, sign).setup().get().findViewById(R.id.et_phone);
        assertTrue(Host.idleUntil(() -> Seed.ZHANG_PHONE.equals(phone.getText().toString()), 5000));
    }

    private SilentLiveStartActivity start(String name, String cerNo, String effDate, String expDate) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SilentLiveStartActivity.class)
                .putExtra("userName", name).putExtra("idCardNumber", cerNo).putExtra("effDate", effDate)
                .putExtra("expDate", expDate).putExtra("areaCode", Config.AREA).putExtra("data", "")
                .putExtra("flag", "getPhoto");
        return Robolectric.buildActivity(SilentLiveStartActivity.class, intent).setup().get();
    }

    /** Sends the SMS code to phone (typed first) and returns the code the server "sent". */
    private String sendCode(SilentLiveStartActivity activity, String phone) {
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        // The toast count is taken before the click. Any new toast, whatever its text, means the
        // answer arrived.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.btn_msg).performClick();
        // the app's "sent" toast tells that its answer arrived
        assertTrue(Host.idleUntil(() -> ShadowToast.shownToastCount() > toasts, 5000));
        return server.lastSmsCode(phone);
    }

    /** Types code and starts; the capture the screen then started, or null when it started none. */
    private ShadowActivity.IntentForResult startCapture(SilentLiveStartActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.et_ver)).setText(code);
        // Taken before clicking: a new toast without a started activity means the screen refused
        // the code.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click per main-loop turn
        activity.findViewById(R.id.btn_start).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Assigning inside the condition keeps the started entry. The wait ends at whichever comes
        // first, a started capture or a new toast. Its boolean is ignored, so a timeout also
        // returns null.
        Host.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                || ShadowToast.shownToastCount() > toasts, 5000);
        return started[0];
    }

    private ShadowActivity.IntentForResult captureStarted(SilentLiveStartActivity activity, String phone) {
        return startCapture(activity, sendCode(activity, phone));
    }

    private static Bitmap face() {
        // A 240 by 320 bitmap in one colour, rgb(200,160,140). It serves as the captured face and,
        // as a JPEG, as the ID-card sides.
        Bitmap face = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        new Canvas(face).drawColor(Color.rgb(200, 160, 140));
        return face;
    }
}

/*
 * Runs the silent certification module end to end against the server from Host.startServer,
 * through SilentCertUtil's entry point and SilentCertActivity. Each check starts from caller,
 * whose next started intent opens the certification screen. The capture step is answered with a
 * stored picture and face rectangle, except where the real SilentLivenessActivity runs to its
 * licence failure. Each outcome arrives as an Intent in answers, read by index. The tests also
 * check that the screen finishes and that ID data stays out of the SilentCert log.
 */
package com.obrilio.silent.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.obrilio.silent.R;
import com.obrilio.silent.util.Person;
import com.obrilio.silent.util.SilentCertUtil;
import com.obrilio.silent.util.SimpleImageStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SilentCertActivityTest {

    /**
     * Started before and stopped after each test, so no test sees another's server.
     */
    private StandInServer server;
    private Activity caller;
    /**
     * Result intents from the module's callback, kept in arrival order, so a second check in one
     * test lands at index 1.
     */
    private final List<Intent> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The middle-table check of a registered real-name task: the face passes, the callback gets it. */
    @Test
    public void capturedFacePassesTheServerCheck() {
        // A one-element array lets the anonymous callback hand the id to the lambda that waits for
        // it.
        String[] id = new String[1];
        CommonUtil.getInstance().getRealNameRandomIdByCertification(Seed.ZHAO_NAME, Seed.ZHAO_CERNO, "", "10", "7",
                null, null, null, null, new MessageCallback<String, String>() {
                    @Override
                    public void success(String s) {
                        id[0] = s;
                    }

                    @Override
                    public void fail(String s) {
                        throw new AssertionError(s);
                    }
                });
        // The id arrives asynchronously, and up to 5 seconds are allowed before the check starts
        // with it.
        assertTrue(Host.idleUntil(() -> id[0] != null, 5000));
        SilentCertActivity activity = start(server.url() + "/ICPSP/saic/saicMiddleAuthCheck.action", null, id[0]);

        captured(activity);
        assertTrue(Host.idleUntil(() -> !answers.isEmpty(), 8000));
        // The answer's msg is the assertion message, so a refusal shows the module's own reason.
        assertTrue(answers.get(0).getStringExtra("msg"), answers.get(0).getBooleanExtra("success", false));
        assertNotNull(answers.get(0).getStringExtra("facePic"));
        assertTrue(activity.isFinishing());
        // The random id must not reach the SilentCert log.
        assertFalse(logged(id[0]));
    }

    /** The capture fails on the missing SenseTime licence: shown there, a failure to the callback. */
    @Test
    public void missingLicenceEndsTheCheck() {
        SilentCertActivity activity = start(server.url() + "/ICPSP/saic/silentLiveCheck.action", person(Seed.ZHAO_CARD_END), null);
        // Instead of captured, the real liveness activity runs on the intent the certification
        // screen started it with.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        SilentLivenessActivity liveness = Robolectric.buildActivity(SilentLivenessActivity.class, capture.intent).setup().get();
        assertTrue(Host.idleUntil(liveness::isFinishing, 5000));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.txt_error_license_not_found),
                ShadowToast.getTextOfLatestToast());
        // Its result code and intent go back to the certification screen as the system would
        // deliver them.
        shadowOf(activity).receiveResult(capture.intent, shadowOf(liveness).getResultCode(), shadowOf(liveness).getResultIntent());
        assertFalse(answers.get(0).getBooleanExtra("success", true));
        assertTrue(activity.isFinishing());
    }

    /** The person's check refuses another card validity; "onlyGetFacePicture" gives the face unasked. */
    @Test
    public void personCheckRefusalAndFaceOnly() {
        // An end date other than the seeded one, so the person check must refuse with the validity
        // message.
        SilentCertActivity activity = start(server.url() + "/ICPSP/saic/silentLiveCheck.action", person("20990101"), null);
        captured(activity);
        assertTrue(Host.idleUntil(() -> !answers.isEmpty(), 8000));
        assertFalse(answers.get(0).getBooleanExtra("success", true));
        assertEquals("身份证有效期不符", answers.get(0).getStringExtra("msg"));
        // Even on refusal the card number stays out of the log.
        assertFalse(logged(Seed.ZHAO_CERNO));

        // The literal onlyGetFacePicture takes the URL's place, and answers.get(1) is read below
        // without any wait.
        activity = start("onlyGetFacePicture", null, null);
        captured(activity);
        assertTrue(answers.get(1).getBooleanExtra("success", false));
        assertNotNull(answers.get(1).getStringExtra("facePic"));
    }

    /** Starts a check through the module's entry and opens the screen it starts. */
    private SilentCertActivity start(String url, Person person, String realNameRandomId) {
        // The extras map carries realNameRandomId only when one is given, and every answer goes
        // into answers.
        SilentCertUtil.Companion.getInstance().startCert(caller, url, person,
                realNameRandomId == null ? null : Collections.singletonMap("realNameRandomId", realNameRandomId),
                null, null, answers::add);
        // startCert only starts an activity from caller, and building that intent with setup runs
        // the screen through create, start and resume.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(SilentCertActivity.class, intent).setup().get();
    }

    /** Whether the module wrote text to the device log. */
    private static boolean logged(String text) {
        // Matches any log entry under the SilentCert tag whose message contains text.
        return ShadowLog.getLogsForTag("SilentCert").stream().anyMatch(l -> l.msg.contains(text));
    }

    private static Person person(String cardEnd) {
        // Uses the seeded name, card number and start date with "10", so only the end date varies.
        return new Person(Seed.ZHAO_NAME, Seed.ZHAO_CERNO, "10", Seed.ZHAO_CARD_START, cardEnd);
    }

    /** What follows the licence check: the capture hands back a picture with the face found in it. */
    private static void captured(SilentCertActivity activity) {
        // Asserts that the screen asked for the liveness capture before answering it.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SilentLivenessActivity.class.getName(), capture.intent.getComponent().getClassName());
        // A flat-coloured 480 by 640 picture. The face rectangle from 120,160 to 360,480 is 240 by
        // 320 pixels and centred at (240, 320), half the picture in each direction.
        Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawColor(Color.rgb(200, 160, 140));
        // The result carries only the key picture, and the image itself passes through
        // SimpleImageStore.
        SimpleImageStore.getInstance().put("picture", picture);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent()
                .putExtra("result_image_key", "picture").putExtra("result_face_rect", new Rect(120, 160, 360, 480)));
    }
}

/*
 * Follows a police identity check that starts from a scanned QR code. ZXingUtil reads the payload,
 * starts PoliceCertActivity2 for a result and finishes the scanner. The test replays that intent
 * and checks that submit is refused until three ID photos arrive as GetIDCardActivity results. It
 * then types the SMS code and submits. The camera never runs: each photo is a JPEG written to the
 * cache folder and delivered as the camera's result.
 */
package com.fentador.qcdzhapp.certification.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.qrcode.ZXingUtil;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.utils.view.GetIDCardActivity;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PoliceCertActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        ZXingUtil.getUtil(null).release();
        server.stop();
    }

    /** A scanned "gajgrz" code: three photos, SMS code, the server's police check, the saved record. */
    @Test
    public void scannedPoliceCheckPassesWithItsThreePhotos() throws IOException {
        Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
        // The flag picks the police check, the other fields carry the person, phone and area, and
        // data is left empty.
        ZXingUtil.getUtil(scanner).init("flag=gajgrz&name=" + Seed.ZHAO_NAME + "&paperNumber=" + Seed.ZHAO_CERNO
                + "&phone=" + Seed.ZHAO_PHONE + "&area=460000&data=");
        Intent intent = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(PoliceCertActivity2.class.getName(), intent.getComponent().getClassName());
        assertTrue(scanner.isFinishing());
        PoliceCertActivity2 activity = Robolectric.buildActivity(PoliceCertActivity2.class, intent).setup().get();

        // With no photos, submit is refused locally before any SMS step.
        assertFalse(Steps.submit(activity));
        assertEquals("请先拍摄身份证正反面及手持身份证照片", ShadowToast.getTextOfLatestToast());
        // Each tapped view is answered with a different result code: 60, 70 and 80.
        photo(activity, R.id.iv_front, 60);
        photo(activity, R.id.iv_opposite, 70);
        photo(activity, R.id.iv_hand, 80);
        Steps.typeCode(activity, server, Seed.ZHAO_PHONE, false);
        assertTrue(Steps.submit(activity));
        assertEquals(199, shadowOf(activity).getResultCode());
        // no one waits for the result of a scanned check: the screen tells it
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
    }

    /** Taps a photo; GetIDCardActivity answers resultCode with a picture it took. */
    private void photo(Activity activity, int view, int resultCode) throws IOException {
        Steps.click(activity, view);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GetIDCardActivity.class.getName(), camera.intent.getComponent().getClassName());
        // A 428 by 270 bitmap filled with one colour is saved as a JPEG at quality 90. The file is
        // named after the result code, so each photo gets its own file.
        Bitmap picture = Bitmap.createBitmap(428, 270, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawColor(Color.rgb(230, 236, 240));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), resultCode + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file path is delivered as the picPath extra against the recorded camera intent, the
        // way the screen receives a real camera result.
        shadowOf(activity).receiveResult(camera.intent, resultCode, new Intent().putExtra("picPath", file.getPath()));
    }
}

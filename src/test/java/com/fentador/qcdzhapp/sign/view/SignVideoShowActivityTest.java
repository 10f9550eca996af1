/*
 * Tests the screen that shows a signing PDF and hands the signer on to record and upload a
 * verification video, using a local server started and stopped around each test. Probe.call
 * queries the server's "hyry" endpoint for a business record, and the test compares what it
 * returns before and after the flow. The upload screen is built from the Intent the show screen
 * started. Probe.answer then feeds it results for its recording step (GetVideoActivity) and its
 * preview step (VideoActivity), identified by the codes each test passes. The upload's result code
 * and Intent are finally handed back to the show screen, as Android would on return. The second
 * test covers the refusals: a signer who is not listed, an enterprise without its proxy signer, a
 * recording that is too short, a re-record, a server refusal, and a cancel.
 */
package com.fentador.qcdzhapp.sign.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.pdfsign.view.Probe;
import com.fentador.qcdzhapp.pdfsign.view.VideoActivity;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.utils.view.GetVideoActivity;
import com.fentador.qcdzhapp.web.view.UploadSignVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignVideoShowActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signerWatchesThePdfThenRecordsAndUploadsTheVideo() throws Exception {
        // Before the flow, the record for this business and signer lists a material of stuffType
        // "sp"; after the upload, the same query is expected to show an empty
        // verificationMaterialsContExtends list.
        assertTrue(Probe.call(server, "hyry", "busiId", Seed.B_SETUP, "cerNo", Seed.WANG_CERNO).contains("\"stuffType\":\"sp\""));
        SignVideoShowActivity show = Robolectric.buildActivity(SignVideoShowActivity.class, new Intent()
                .putExtra("areaCode", Config.AREA).putExtra("cerNo", Seed.WANG_CERNO).putExtra("busiId", Seed.B_SETUP)
                .putExtra("busiType", "02")).setup().get();
        View button = show.findViewById(R.id.btn_get_video);
        // The button becomes visible only after loading. The page indicator reading page 1 of 2
        // confirms that the PDF was rendered.
        assertTrue(Host.idleUntil(() -> button.isShown(), 5000));
        assertTrue(Host.visibleTexts(show.findViewById(R.id.rootView)).toString().contains("第 1 / 2 页"));
        button.performClick();

        // the upload screen as the app starts it: record, watch, upload
        ShadowActivity.IntentForResult started = shadowOf(show).getNextStartedActivityForResult();
        // 29 is the request code the show screen uses when it starts the upload screen.
        assertEquals(29, started.requestCode);
        UploadSignVideoActivity upload = Robolectric.buildActivity(UploadSignVideoActivity.class, started.intent).setup().get();
        File video = Probe.video();
        // A recording result of length 6 with the probe file's path, then (below) an accepting
        // preview result carrying the same path, makes the upload screen send the video.
        Probe.answer(upload, GetVideoActivity.class, 21, new Intent().putExtra("length", 6).putExtra("path", video.getPath()));
        Probe.answer(upload, VideoActivity.class, 31, new Intent().putExtra("path", video.getPath()));
        assertTrue(Host.idleUntil(upload::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

        // Delivers the upload's result to the show screen as the reply to the Intent it started;
        // on RESULT_OK the show screen toasts success and finishes.
        shadowOf(show).receiveResult(started.intent, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        assertEquals("核验视频上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(show.isFinishing());
        assertTrue(Probe.call(server, "hyry", "busiId", Seed.B_SETUP, "cerNo", Seed.WANG_CERNO).contains("\"verificationMaterialsContExtends\":[]"));
    }

    @Test
    public void strangersShortRecordingsAndRefusedUploadsAreTold() throws Exception {
        // This ID number is not in the business's signer list, so the screen closes on load.
        SignVideoShowActivity show = Robolectric.buildActivity(SignVideoShowActivity.class, new Intent()
                .putExtra("areaCode", Config.AREA).putExtra("cerNo", Seed.SUN_CERNO).putExtra("busiId", Seed.B_SETUP)).setup().get();
        assertTrue(Host.idleUntil(show::isFinishing, 5000));
        assertEquals("当前签名人员不在签名人员列表中", ShadowToast.getTextOfLatestToast());
        // an enterprise without its representative is told so, and its PDF is not loaded
        SignVideoShowActivity ent = Robolectric.buildActivity(SignVideoShowActivity.class, new Intent()
                .putExtra("areaCode", Config.AREA).putExtra("cerNo", Seed.ENT_2_CODE).putExtra("busiId", Seed.B_PROXY)).setup().get();
        assertTrue(Host.idleUntil(ent::isFinishing, 5000));
        assertEquals("企业代签人员信息缺失", ShadowToast.getTextOfLatestToast());
        // A condition that is never true makes this a one-second idle, giving any late PDF load
        // time to run before the button's visibility is checked.
        Host.idleUntil(() -> false, 1000);
        assertEquals(View.GONE, ent.findViewById(R.id.btn_get_video).getVisibility());

        // too short: recorded again; a re-record from the preview records again; a refusal ends with 34
        UploadSignVideoActivity upload = Robolectric.buildActivity(UploadSignVideoActivity.class, new Intent()
                .putExtra("areaCode", Config.AREA).putExtra("cerNo", Seed.SUN_CERNO).putExtra("busiId", Seed.B_SETUP)).setup().get();
        File video = Probe.video();
        // A length of 2 is refused with a toast and recording is asked for again; the length of 5
        // on the next answer is accepted.
        Probe.answer(upload, GetVideoActivity.class, 21, new Intent().putExtra("length", 2).putExtra("path", video.getPath()));
        assertEquals("录制时间过短，请重新录制", ShadowToast.getTextOfLatestToast());
        Probe.answer(upload, GetVideoActivity.class, 21, new Intent().putExtra("length", 5).putExtra("path", video.getPath()));
        // Code 32 from the preview, with no data, means re-record, so a further recording result
        // is expected.
        Probe.answer(upload, VideoActivity.class, 32, null);
        Probe.answer(upload, GetVideoActivity.class, 21, new Intent().putExtra("length", 5).putExtra("path", video.getPath()));
        Probe.answer(upload, VideoActivity.class, 31, new Intent().putExtra("path", video.getPath()));
        assertTrue(Host.idleUntil(upload::isFinishing, 5000));
        // The server's refusal ends the upload screen with result code 34 and the server message
        // in the "msg" extra.
        assertEquals(34, shadowOf(upload).getResultCode());
        assertEquals("未找到签名人信息", shadowOf(upload).getResultIntent().getStringExtra("msg"));

        // a cancelled recording cancels
        upload = Robolectric.buildActivity(UploadSignVideoActivity.class, new Intent()
                .putExtra("areaCode", Config.AREA).putExtra("cerNo", Seed.WANG_CERNO).putExtra("busiId", Seed.B_SETUP)).setup().get();
        // Code 23 with no data from recording makes the upload screen finish with RESULT_CANCELED.
        Probe.answer(upload, GetVideoActivity.class, 23, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(upload).getResultCode());
        assertTrue(upload.isFinishing());
    }
}

/*
 * Drives PaperUploadActivity under Robolectric. A server is started by Host.startServer before
 * each test and stopped in tearDown, so every submit here reaches that server over the network.
 * Each test opens the screen through controller() with the extras for a certificate upload, then
 * follows one path: a camera capture that survives the activity being recreated, or the refusals
 * for no photo, a cancelled camera and a file that is not an image, and finally the back button.
 * Each path ends by checking the result code, and sometimes the message, that the activity hands
 * back.
 */
package com.fentador.qcdzhapp.web.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaperUploadActivityTest {

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        H5.sameStorage();
        // The capture path writes its picture under external storage, so the permission is granted
        // before any screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** UpLoadWebView's upLoadIDCard content for a certificate other than the ID card. */
    private ActivityController<PaperUploadActivity> controller() {
        // busiId and areaCode tie the upload to a business the server is seeded with and to
        // Config.AREA; uuid goes along with the certificate.
        Intent intent = new Intent(app, PaperUploadActivity.class).putExtra("zzlx", "2").putExtra("uuid", "U3")
                .putExtra("busiId", Seed.B_SETUP).putExtra("areaCode", Config.AREA);
        // setup() runs create, start and resume, so the views exist and can be clicked as soon as
        // this returns.
        return Robolectric.buildActivity(PaperUploadActivity.class, intent).setup();
    }

    private PaperUploadActivity start() {
        return controller().get();
    }

    @Test
    public void photographedCertificateIsUploaded() throws Exception {
        // The controller is kept, not just the activity, because the test recreates the screen in
        // the middle of the flow.
        ActivityController<PaperUploadActivity> controller = controller();
        PaperUploadActivity activity = controller.get();
        H5.click(activity.findViewById(R.id.iv_paper));
        H5.choose("拍照");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app writes the picture behind the FileProvider's zsgs/ path it is given
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("zsgs", output.getPathSegments().get(0));
        // the system makes the screen again while the camera app is open
        activity = controller.recreate().get();
        // The picture is written only after recreation, at the file the capture intent named, so
        // the new activity must still know that output path to find it.
        H5.picture(new File(Environment.getExternalStorageDirectory(), "zsgs/" + output.getLastPathSegment()), 320, 200, null);
        // The result is delivered to the recreated activity under the original camera intent, as
        // the system replays a pending result.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        H5.click(activity.findViewById(R.id.btn_submit));
        // Submitting uploads asynchronously; idleUntil waits up to 5000 ms for the activity to
        // finish before its result code is read.
        assertTrue(Host.idleUntil(activity::isFinishing, 5000));
        assertEquals(71, shadowOf(activity).getResultCode());
    }

    @Test
    public void noPhotoRefusedPictureAndBack() throws Exception {
        PaperUploadActivity activity = start();
        H5.click(activity.findViewById(R.id.btn_submit));
        // Without any capture, submit is answered with a toast instead of an upload.
        assertEquals("请先拍摄后再上传", ShadowToast.getTextOfLatestToast());

        // the camera opened and cancelled: the missing picture goes up and the server refuses it
        H5.click(activity.findViewById(R.id.iv_paper));
        H5.choose("拍照");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        H5.click(activity.findViewById(R.id.btn_submit));
        assertTrue(Host.idleUntil(activity::isFinishing, 5000));
        // The server's refusal text comes back in the result intent's msg extra.
        assertEquals("请上传证件照片", shadowOf(activity).getResultIntent().getStringExtra("msg"));
        // A fresh activity for each case, since the previous one has finished.
        activity = start();

        // A .jpg name with plain-text bytes: it passes as a gallery choice but cannot be decoded
        // as an image.
        File notAPicture = new File(app.getFilesDir(), "paper.jpg");
        Files.write(notAPicture.toPath(), "not a picture".getBytes("UTF-8"));
        H5.click(activity.findViewById(R.id.iv_paper));
        H5.choose("从相册选择上传");
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery result carries the file URI as the intent's data, the way a picker returns
        // its choice.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPicture)));
        H5.click(activity.findViewById(R.id.btn_submit));
        assertTrue(Host.idleUntil(activity::isFinishing, 5000));
        assertEquals(72, shadowOf(activity).getResultCode());
        assertEquals("图片无法识别，请重新拍摄", shadowOf(activity).getResultIntent().getStringExtra("msg"));

        activity = start();
        H5.click(activity.findViewById(R.id.iv_back));
        // Back sets result code 73 on its own, without any submit first.
        assertEquals(73, shadowOf(activity).getResultCode());
    }
}

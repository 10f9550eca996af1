/*
 * Tests TakePhotoActivity as opened with the map extra of a page's uploadFile call. The tip names
 * the document from idcardName. A photo picked from the gallery is uploaded to the map's
 * uploadUrl. The activity then finishes with RESULT_OK and an intent whose flag is true and whose
 * value is the server's JSON answer. Submitting before any photo is refused with a toast, back
 * cancels, and an empty map makes the screen toast and finish during setup.
 */
package com.fentador.qcdzhapp.upLoad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.web.view.H5;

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
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoActivityTest {

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** WebViewActivity's uploadFile call for a certificate other than the ID card. */
    private TakePhotoActivity start(HashMap<String, String> map) {
        Intent intent = new Intent(app, TakePhotoActivity.class).putExtra("map", map);
        return Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
    }

    private static HashMap<String, String> pageCall() {
        HashMap<String, String> map = new HashMap<>();
        map.put("method", "uploadFile");
        // uploadType idcard with zzlx 2: idcardName supplies the document's name, 护照, that the tip
        // shows.
        map.put("uploadType", "idcard");
        map.put("zzlx", "2");
        map.put("busiId", Seed.B_SETUP);
        map.put("uploadUrl", "/reg/ruleUploadPersonAjax.action");
        map.put("idcardName", "护照");
        return map;
    }

    @Test
    public void pickedPhotoGoesToThePagesUploadUrl() throws Exception {
        TakePhotoActivity activity = start(pageCall());
        // The tip is built from idcardName.
        assertEquals("请拍摄或选择护照照片", ((TextView) activity.findViewById(R.id.tv_tip)).getText().toString());
        activity.findViewById(R.id.iv_photo).performClick();
        // H5.choose picks the dialog entry by its text, here the album option, which starts a
        // picker for result.
        H5.choose("从相册选择上传");
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // Writes a 300 by 200 picture into the app's files dir, which the picker's answer then
        // points to.
        File photo = H5.picture(new File(app.getFilesDir(), "passport.jpg"), 300, 200, null);
        // The picker's answer is a file Uri in the intent data, and the activity reads the photo
        // from it.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        activity.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.idleUntil(activity::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("flag", false));
        // The value is passed as the message so a failure prints the server's answer. It must
        // begin with success true and the upload-success msg.
        assertTrue(result.getStringExtra("value"), result.getStringExtra("value").startsWith("{\"success\":true,\"msg\":\"上传成功\""));
    }

    @Test
    public void noPhotoNoPageDataAndBack() {
        TakePhotoActivity activity = start(pageCall());
        // No photo has been taken or picked yet, so the refusal is a synchronous toast.
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先拍摄后再上传", ShadowToast.getTextOfLatestToast());
        // Back ends with RESULT_CANCELED and finishes.
        activity.findViewById(R.id.iv_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // An empty map has no method or uploadUrl. The screen toasts that the data is lost and
        // finishes during setup.
        activity = start(new HashMap<>());
        assertEquals("上传失败，数据丢失", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}

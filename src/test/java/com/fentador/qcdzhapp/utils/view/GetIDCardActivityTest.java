/*
 * Robolectric tests of GetIDCardActivity, the camera screen for ID card sides and the person
 * photo. The FrameCamera shadow makes autoFocus succeed at once and hands the bytes in frame to
 * the JPEG callback. This way a click on the photo view shoots synchronously. The first test
 * registers a back camera and the camera permission, and builds a landscape picture with a red
 * card where the on-screen frame lies. It then checks the size and colour of the returned crop.
 * The second test checks the result codes for the back key and for a shot with no camera.
 */
package com.fentador.qcdzhapp.utils.view;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fentador.qcdzhapp.IDCardCertify.cammera.CameraTopRectView;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.weigt.CameraView;
import com.fentador.qcdzhapp.web.view.H5;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GetIDCardActivityTest.FrameCamera.class)
public class GetIDCardActivityTest {

    /** The back camera: it focuses at once and its picture is the frame the test made. */
    @Implements(Camera.class)
    public static class FrameCamera extends ShadowCamera {
        /**
         * frame is static so the test can set it before the shot; tearDown clears it.
         */
        static byte[] frame;
        @RealObject
        private Camera real;

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // Reporting success at once lets the flow go straight on to takePicture.
            callback.onAutoFocus(true, real);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback gets the picture; the shutter and raw callbacks are ignored.
            jpeg.onPictureTaken(frame, real);
        }
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
        FrameCamera.frame = null;
    }

    private GetIDCardActivity start(int index, String zzlx) {
        // index picks the side or photo, as the tip titles asserted below show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetIDCardActivity.class)
                .putExtra("index", index).putExtra("zzlx", zzlx);
        return Robolectric.buildActivity(GetIDCardActivity.class, intent).setup().get();
    }

    @Test
    public void cardInTheFrameIsCutOutAndReturned() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // An orientation of 90 makes the sensor's picture landscape against the portrait screen.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // IDCardUploadActivity's front side of a second-generation ID card
        GetIDCardActivity activity = start(0, "1");
        assertEquals("拍摄身份证人像面", ((TextView) activity.findViewById(R.id.tip_title)).getText().toString());
        CameraView cameraView = activity.findViewById(R.id.camera_view);
        // surfaceCreated is called directly so the camera opens before the shot.
        cameraView.surfaceCreated(cameraView.getHolder());

        // the sensor's landscape picture, twice the screen: black, the card red where the frame shows it
        CameraTopRectView frame = activity.findViewById(R.id.rectOnCamera);
        int scale = 2;
        // The picture's width comes from the screen's height and its height from the screen's
        // width, because the picture is landscape. For a 480×800 screen, that gives 1600×960.
        int w = activity.getResources().getDisplayMetrics().heightPixels * scale;
        int h = activity.getResources().getDisplayMetrics().widthPixels * scale;
        Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        // The card's width comes from the frame's vertical extent and its placement from its top,
        // because screen y maps to picture x. For a frame with left 40, right 440, top 100 and
        // bottom 352, the card is 504×800 at x 200, y 80.
        int cardW = (frame.getRectBottom() - frame.getRectTop()) * scale;
        int cardH = (frame.getRectRight() - frame.getRectLeft()) * scale;
        int[] red = new int[cardW * cardH];
        Arrays.fill(red, Color.RED);
        picture.setPixels(red, 0, cardW, frame.getRectTop() * scale, frame.getRectLeft() * scale, cardW, cardH);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG is lossy, so colours are checked below against thresholds, not for equality.
        picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        FrameCamera.frame = jpeg.toByteArray();

        H5.click(activity.findViewById(R.id.photo_view));
        // A successful shot of this side finishes with result code 60.
        assertEquals(60, shadowOf(activity).getResultCode());
        Bitmap card = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("picPath"));
        // The crop must be exactly the card, which shows the frame was mapped back into picture
        // coordinates.
        assertEquals(cardW, card.getWidth());
        assertEquals(cardH, card.getHeight());
        // Points 1/12 in from two opposite corners avoid the blur that compression leaves at the
        // card's edges.
        int dx = card.getWidth() / 12, dy = card.getHeight() / 12;
        for (int[] p : new int[][]{{dx, dy}, {card.getWidth() - dx, card.getHeight() - dy}}) {
            int pixel = card.getPixel(p[0], p[1]);
            // The message shows the pixel in hex if the check fails.
            assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60);
        }
    }

    @Test
    public void cancelAndFailCodesGoBySide() {
        GetIDCardActivity activity = start(1, "2");
        assertEquals("拍摄证件反面", ((TextView) activity.findViewById(R.id.tip_title)).getText().toString());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // For this side, the back key gives result code 72.
        assertEquals(72, shadowOf(activity).getResultCode());

        // no camera on the device: the person photo fails
        activity = start(2, "1");
        assertEquals("拍摄本人照片", ((TextView) activity.findViewById(R.id.tip_title)).getText().toString());
        // No camera info was added in this test, so the shot fails with 81 and the screen
        // finishes.
        H5.click(activity.findViewById(R.id.photo_view));
        assertEquals(81, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}

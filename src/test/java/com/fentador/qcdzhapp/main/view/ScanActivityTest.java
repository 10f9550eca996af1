/*
 * Robolectric tests that drive ScanActivity by feeding it hand-built camera preview frames through
 * onPreviewFrame, then check which screen it starts, which toast it shows and whether it finishes.
 * Each scanner is opened the way the home screen opens it: the QR entry on MainActivity is clicked
 * and the intent this produces is replayed. The controller field keeps the latest scanner so
 * tearDown can close it. A local server started before each test answers the logins that a scanned
 * login code sets off, and it is stopped after the scanner.
 */
package com.fentador.qcdzhapp.main.view;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.pdfsign.view.SignSteps;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.web.view.WebViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * Started fresh for each test in setUp and stopped in tearDown; the login test signs in
     * against it.
     */
    private StandInServer server;
    /**
     * The latest scanner built. scanner() overwrites it, so a test that builds several closes each
     * one before building the next. tearDown closes the last one and reads this field without a
     * null check, so every test must build at least one scanner.
     */
    private ActivityController<ScanActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        // The scanner is closed first and the server stopped after it.
        controller.pause().stop().destroy();
        server.stop();
    }

    /** The scanner with the camera allowed (or not), as home's 扫一扫 opens it. */
    private ScanActivity scanner(boolean allowed) {
        // Building the real home and clicking its QR entry makes the test use the exact intent the
        // app sends, extras included. The home is closed straight away because only that intent is
        // needed.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.ll_qr_code).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop().destroy();
        // Checks that the home's entry still targets ScanActivity, so the rest of the test really
        // exercises the scanner.
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        if (allowed) {
            // The permission is granted before setup(), so it is already in place when the scanner
            // is created. With allowed false it stays ungranted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        controller = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        return controller.get();
    }

    /** An NV21 preview frame of the camera's size, holding text as a QR code (none when null). */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full luma plane of width*height bytes followed by interleaved chroma of
        // width*height/2 bytes, hence the 3/2. For example, a 640x480 preview gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Gives luma and chroma one flat light value, so a frame with no text has no edges for the
        // decoder to find.
        Arrays.fill(frame, (byte) 0xC0);
        if (text != null) {
            // The code covers three quarters of the shorter side and is centred, leaving a plain
            // margin around it. For example, 640x480 gives side 360, left (640-360)/2 = 140 and
            // top (480-360)/2 = 60.
            int side = Math.min(size.width, size.height) * 3 / 4;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (size.width - side) / 2;
            int top = (size.height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Only the luma plane is written, at row offset (top+y)*width plus column
                    // left+x. Dark modules get 0x10 and light ones 0xEB, the usual video black and
                    // white luma levels, while the chroma bytes keep the fill value.
                    frame[(top + y) * size.width + left + x] = (byte) (code.get(x, y) ? 0x10 : 0xEB);
                }
            }
        }
        return frame;
    }

    @Test
    public void scannedPageAddressesOpenThePage() throws Exception {
        ScanActivity scanner = scanner(true);
        // The camera only supplies frame() with its preview size and is passed along with the
        // frame.
        Camera camera = Camera.open();

        String page = "http://127.0.0.1:18090/ICPSP/template/app/notice.html?id=7";
        // Calling onPreviewFrame directly skips the live preview, so the scanner decodes this byte
        // array as if the camera had delivered it.
        scanner.onPreviewFrame(frame(camera, page), camera);

        Intent opened = shadowOf(scanner).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(page, opened.getStringExtra("url"));
        // A page address is handed to WebViewActivity in the url extra, and the scanner ends.
        assertTrue(scanner.isFinishing());
        controller.pause().stop().destroy();

        // a secure address as well
        scanner = scanner(true);
        scanner.onPreviewFrame(frame(camera, "https://127.0.0.1:18090/notice.html"), camera);
        assertEquals("https://127.0.0.1:18090/notice.html", shadowOf(scanner).getNextStartedActivity().getStringExtra("url"));
    }

    /** A bad apply code is told once and opens nothing; a login code logs the logged-in user in elsewhere, through the app's own server. */
    @Test
    public void aBadApplyCodeIsToldOnceAndALoginCodeLogsIn() throws Exception {
        ScanActivity scanner = scanner(true);
        Camera camera = Camera.open();
        scanner.onPreviewFrame(frame(camera, "paperNumber=" + Seed.ZHANG_CERNO + "&applyType=9"), camera);
        // Exactly one toast is shown for the incomplete apply code.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("证书申请内容缺失", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scanner).getNextStartedActivity());
        controller.pause().stop().destroy();

        // The server session comes from SignSteps.login, and the shared userNumber and isLogin
        // values are set as a logged-in app has them; all of this happens before the scanner is
        // built.
        SignSteps.login(server, Seed.ZHANGSAN, Seed.ZHANGSAN_PASSWORD);
        SystemUtil.setSharedString("userNumber", Seed.ZHANG_CERNO);
        SystemUtil.setSharedBoolean("isLogin", true);
        ScanActivity second = scanner(true);
        // bu is empty here, so the login can only go to the app's own server.
        second.onPreviewFrame(frame(camera, "uId=QR7&pId=P1&bu=&flag=login"), camera);
        // The login completes asynchronously, so the test polls for up to 5000 ms for the scanner
        // to finish instead of asserting at once.
        assertTrue(Host.idleUntil(second::isFinishing, 5000));
        assertEquals("扫码登录成功", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();

        // a code naming another server logs in on the app's own server
        ScanActivity third = scanner(true);
        // Nothing listens on port 1 of localhost, so a successful login shows that the bu address
        // was not used.
        third.onPreviewFrame(frame(camera, "uId=QR8&pId=P1&bu=http://127.0.0.1:1/ICPSP/wechat/index.action&flag=login"), camera);
        assertTrue(Host.idleUntil(third::isFinishing, 5000));
        assertEquals("扫码登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void framesWithoutACodeKeepScanningAnUnknownCodeAndARefusedCameraCloseTheScanner() throws Exception {
        ScanActivity scanner = scanner(true);
        Camera camera = Camera.open();
        // A blank frame decodes to nothing, so the scanner stays open and starts nothing, ready
        // for the next frame.
        scanner.onPreviewFrame(frame(camera, null), camera);
        assertFalse(scanner.isFinishing());
        assertNull(shadowOf(scanner).getNextStartedActivity());

        // Text that is neither an address nor a key=value code is reported as an unknown type, and
        // the scanner closes without opening anything.
        scanner.onPreviewFrame(frame(camera, "营业执照"), camera);
        assertEquals("未知业务类型", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
        assertNull(shadowOf(scanner).getNextStartedActivity());
        controller.pause().stop().destroy();

        scanner = scanner(false);
        // -1 equals PackageManager.PERMISSION_DENIED, so this plays the user refusing the camera.
        scanner.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("请允许使用相机后再扫码", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
    }
}

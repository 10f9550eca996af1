/*
 * Drives CommonUtil.startToRealCertifyCheck from a bare Activity under Robolectric, along with its
 * PIN dialog and two calls whose server replies are empty. setUp stores an appTxId that the chosen
 * screen must receive as appId. tearDown clears cert_way and appTxId, so one test's stored values
 * do not reach another. The certification screens are never run; each is checked through the
 * intent and request code recorded by the caller's shadow.
 */
package com.fentador.qcdzhapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.certification.view.TencentCertActivity;
import com.fentador.qcdzhapp.enums.SilentCertType;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.silentlive.view.SilentLiveStartActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The real-name method picker (CommonUtil.startToRealCertifyCheck), the PIN dialog and empty replies. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilCertifyTest {

    /**
     * A plain Activity that starts the certification screens; its shadow records each
     * startActivityForResult call.
     */
    private Activity caller;

    @Before
    public void setUp() {
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Expected back unchanged as the started screen's appId extra.
        SystemUtil.setSharedString("appTxId", "TIDA0001");
    }

    @After
    public void tearDown() {
        SystemUtil.setSharedString("cert_way", null);
        SystemUtil.setSharedString("appTxId", null);
    }

    /** Several methods (12 arguments): a notice, then the picker; the chosen screen gets the person. */
    @Test
    public void pickedMethodOpensWithThePerson() {
        // Three methods are stored here; the 12-argument call must then show a notice before
        // anything starts.
        SystemUtil.setSharedString("cert_way", "1,2,3");
        CommonUtil.getInstance().startToRealCertifyCheck(caller, Seed.ZHAO_CERNO, Seed.ZHAO_NAME, Seed.ZHAO_PHONE,
                "460000", "10", 299, "auth", "RC1", "encPhone", "1,2", "encCerNo");
        androidx.appcompat.app.AlertDialog notice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing may start until the notice is confirmed.
        assertNull(shadowOf(caller).getNextStartedActivityForResult());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the notice's button before the picker is fetched.
        shadowOf(Looper.getMainLooper()).idle();

        // Unlike the androidx notice, the picker is a platform android.app.AlertDialog, so it is
        // fetched through ShadowAlertDialog.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("银行卡认证", "腾讯认证", "公安认证"), Arrays.asList(shadowOf(picker).getItems()));
        // Item 1 must start TencentCertActivity for result, carrying the request code 299 that was
        // passed in.
        shadowOf(picker).clickOnItem(1);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(TencentCertActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(299, started.requestCode);
        Intent i = started.intent;
        // Name, ID number, phone and area come from the call's arguments; appId comes from the
        // appTxId preference set in setUp.
        assertEquals(Arrays.asList(Seed.ZHAO_NAME, Seed.ZHAO_CERNO, Seed.ZHAO_PHONE, "460000", "TIDA0001"),
                Arrays.asList(i.getStringExtra("userName"), i.getStringExtra("idCardNumber"), i.getStringExtra("phone"),
                        i.getStringExtra("areaCode"), i.getStringExtra("appId")));
    }

    /** One method opens at once: the silent check by default (7 arguments). */
    @Test
    public void singleMethodOpensDirectly() {
        // With cert_way unset and an empty method argument, the 7-argument form starts the silent
        // live check at once, with no notice or picker.
        CommonUtil.getInstance().startToRealCertifyCheck(caller, Seed.ZHAO_CERNO, Seed.ZHAO_NAME, Seed.ZHAO_PHONE,
                "460000", "", 66);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(SilentLiveStartActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(66, started.requestCode);
        assertEquals("getPhoto", started.intent.getStringExtra("flag"));
        // flag getPhoto and type SilentCertType.MIDDLE are what this default path must send.
        assertEquals(SilentCertType.MIDDLE, started.intent.getSerializableExtra("type"));
        assertEquals(Seed.ZHAO_NAME, started.intent.getStringExtra("userName"));
    }

    /** A short PIN keeps the dialog and says why; an empty reply to an SMS or a term query fails. */
    @Test
    public void shortPinAndEmptyRepliesAreNoSuccess() throws Exception {
        List<String> got = new ArrayList<>();
        // Records each callback as "success …" or "fail …", so the calls can be compared as a set
        // at the end.
        MessageCallback<String, String> record = new MessageCallback<String, String>() {
            @Override
            public void success(String data) {
                got.add("success " + data);
            }

            @Override
            public void fail(String data) {
                got.add("fail " + data);
            }
        };
        CommonUtil.getInstance().showPinInput(caller, record);
        Dialog pin = ShadowDialog.getLatestDialog();
        ((TextView) pin.findViewById(R.id.et_num)).setText("123");
        // Three digits fall short of the six required: the dialog stays open and no callback runs.
        pin.findViewById(R.id.btn_submit).performClick();
        assertTrue(pin.isShowing() && got.isEmpty());
        assertEquals("证书密码至少6位", ShadowToast.getTextOfLatestToast());

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every request gets status 200 with no body (length -1), and both calls below must
            // report that as a failure.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            SystemUtil.setSharedString("serverUrl", url);
            SystemUtil.setSharedBoolean("show_cert_date", true);
            CommonUtil.getInstance().sendMessagePhone(Seed.ZHAO_PHONE, record);
            NewCommonUtil.getInstance().authStatus(url, Seed.ZHAO_NAME, Seed.ZHAO_CERNO, "", "", record);
            // Both requests finish in the background; the test waits until two callbacks have been
            // recorded.
            assertTrue(Host.idleUntil(() -> got.size() >= 2, 5000));
        } finally {
            server.stop(0);
        }
        // Compared as a set, because the two replies can arrive in either order.
        assertEquals(new HashSet<>(Arrays.asList("fail 数据异常，短信发送失败", "fail 没有认证过，请认证")), new HashSet<>(got));
    }
}

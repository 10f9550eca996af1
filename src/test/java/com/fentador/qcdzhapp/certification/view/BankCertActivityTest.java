/*
 * Tests BankCertActivity against a test server started and stopped around each test. The screen is
 * opened with a name, ID number, phone and area in its intent. Steps supplies the shared user
 * actions: requesting the SMS code, typing it and submitting. A passed check returns 199 with the
 * phone. A malformed card or a wrong code keeps the screen open with a toast, a server refusal
 * finishes it with 198 and its message, and back finishes it with 197.
 */
package com.fentador.qcdzhapp.certification.view;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BankCertActivityTest {

    /**
     * This card passes the server's check for the seeded person. The refusal test uses a number
     * that differs only in its last digit.
     */
    private static final String CARD = "6222020200112233446";

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the method picker: card, SMS code, the server's four-element check, the saved record, 199. */
    @Test
    public void passedCardCheckReturnsThePhone() {
        BankCertActivity activity = start();
        // The ID number from the intent appears on screen, which shows the extras were read.
        assertTrue(Host.visibleTexts(activity.getWindow().getDecorView()).contains(Seed.ZHAO_CERNO));
        ((EditText) activity.findViewById(R.id.et_card)).setText(CARD);
        Steps.typeCode(activity, server, Seed.ZHAO_PHONE, false);
        assertTrue(Steps.submit(activity));
        assertEquals(199, shadowOf(activity).getResultCode());
        assertEquals(Seed.ZHAO_PHONE, shadowOf(activity).getResultIntent().getStringExtra("phone"));
    }

    /** A malformed card and a wrong code keep the screen; the server's refusal is 198, back is 197. */
    @Test
    public void refusalsAndCancel() {
        BankCertActivity activity = start();
        ((EditText) activity.findViewById(R.id.et_card)).setText("1234");
        // The four-digit card is refused before any request, so submit returns false and the
        // format toast shows.
        assertFalse(Steps.submit(activity));
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_card)).setText("6222020200112233440");
        Steps.typeCode(activity, server, Seed.ZHAO_PHONE, true);
        assertFalse(Steps.submit(activity));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_ver)).setText(server.lastSmsCode(Seed.ZHAO_PHONE));
        assertTrue(Steps.submit(activity));
        assertEquals(198, shadowOf(activity).getResultCode());
        assertEquals("银行卡号不正确", shadowOf(activity).getResultIntent().getStringExtra("msg"));

        BankCertActivity other = start();
        // A second screen is used for back, so the first screen's finished state does not affect
        // the result.
        other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(197, shadowOf(other).getResultCode());
    }

    private BankCertActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BankCertActivity.class)
                .putExtra("userName", Seed.ZHAO_NAME).putExtra("idCardNumber", Seed.ZHAO_CERNO)
                .putExtra("phone", Seed.ZHAO_PHONE).putExtra("areaCode", Config.AREA);
        return Robolectric.buildActivity(BankCertActivity.class, intent).setup().get();
    }
}

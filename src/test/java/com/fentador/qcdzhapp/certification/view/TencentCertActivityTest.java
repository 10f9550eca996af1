/*
 * Tests TencentCertActivity against a test server started and stopped around each test. The intent
 * carries a name, ID number, phone, area and app id. Both tests type the correct SMS code and
 * submit through Steps, and only the name differs. The server's match of the name against the ID
 * number therefore decides the result: 199 with the phone, or 198 with the mismatch message.
 */
package com.fentador.qcdzhapp.certification.view;

import android.content.Intent;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TencentCertActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the method picker: SMS code, Tencent's order and outcome, the record saved with its pictures. */
    @Test
    public void passedTencentCheckReturnsThePhone() {
        TencentCertActivity activity = start(Seed.ZHAO_NAME);
        Steps.typeCode(activity, server, Seed.ZHAO_PHONE, false);
        assertTrue(Steps.submit(activity));
        assertEquals(199, shadowOf(activity).getResultCode());
        assertEquals(Seed.ZHAO_PHONE, shadowOf(activity).getResultIntent().getStringExtra("phone"));
    }

    /** Tencent refuses a name that does not match the ID number: 198 with its text. */
    @Test
    public void mismatchedPersonIsRefused() {
        // Another seeded person's name with the same ID number, so only the name-to-ID check can
        // fail.
        TencentCertActivity activity = start(Seed.ZHANG_NAME);
        Steps.typeCode(activity, server, Seed.ZHAO_PHONE, false);
        // The refusal still finishes the screen, so submit returns true.
        assertTrue(Steps.submit(activity));
        assertEquals(198, shadowOf(activity).getResultCode());
        assertEquals("姓名与身份证号不一致", shadowOf(activity).getResultIntent().getStringExtra("msg"));
    }

    private TencentCertActivity start(String name) {
        // Builds the intent with the given name; every other extra is the same in both tests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TencentCertActivity.class)
                .putExtra("userName", name).putExtra("idCardNumber", Seed.ZHAO_CERNO)
                .putExtra("phone", Seed.ZHAO_PHONE).putExtra("areaCode", Config.AREA).putExtra("appId", "TIDA0001");
        return Robolectric.buildActivity(TencentCertActivity.class, intent).setup().get();
    }
}

/*
 * Tests CheckPhoneActivity against a test server that each test starts and stops. The screen takes
 * a phone from its intent, sends an SMS code through the server, and returns the phone once the
 * typed code matches. The passing path ends with result code 203 and the phone extra. The refusal
 * path checks the toast of each bad step in order, then checks that back finishes the screen with
 * 201.
 */
package com.fentador.qcdzhapp.base;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.fentador.qcdzhapp.R;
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
public class CheckPhoneActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The phone goes in as an intent extra. The screen shows it only when it is a valid number, as
     * the empty field in the second test shows.
     */
    private static CheckPhoneActivity open(String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckPhoneActivity.class).putExtra("phone", phone);
        return Robolectric.buildActivity(CheckPhoneActivity.class, intent).setup().get();
    }

    @Test
    public void theCheckedPhoneIsReturned() {
        CheckPhoneActivity activity = open(Seed.ZHOU_PHONE);
        assertEquals(Seed.ZHOU_PHONE, ((EditText) activity.findViewById(R.id.et_name)).getText().toString());
        Host.tap(activity.findViewById(R.id.btn_msg));
        assertTrue(Host.idleUntil(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The typed code is the last one the server recorded for this phone, so the test never
        // needs to know its value.
        Host.type(activity, R.id.et_ver, server.lastSmsCode(Seed.ZHOU_PHONE));
        Host.tap(activity.findViewById(R.id.btn_next));

        assertTrue(Host.idleUntil(activity::isFinishing, 5000));
        assertEquals(203, shadowOf(activity).getResultCode());
        assertEquals(Seed.ZHOU_PHONE, shadowOf(activity).getResultIntent().getStringExtra("phone"));
    }

    @Test
    public void aBadNumberNoCodeAWrongCodeAndBackAreRefusedOrCancelled() {
        CheckPhoneActivity activity = open("12345");
        assertEquals("", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());
        Host.tap(activity.findViewById(R.id.btn_next));
        // Next before any code request is refused locally, so the toast is read without waiting.
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        Host.type(activity, R.id.et_name, "12345");
        Host.tap(activity.findViewById(R.id.btn_msg));
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());

        Host.type(activity, R.id.et_name, Seed.ZHOU_PHONE);
        Host.tap(activity.findViewById(R.id.btn_msg));
        assertTrue(Host.idleUntil(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Host.tap(activity.findViewById(R.id.btn_next));
        assertEquals("短信验证码不能为空", ShadowToast.getTextOfLatestToast());
        // The wrong code is whichever of two six-digit strings differs from the sent one, so the
        // check can never pass by chance.
        Host.type(activity, R.id.et_ver, "000000".equals(server.lastSmsCode(Seed.ZHOU_PHONE)) ? "111111" : "000000");
        Host.tap(activity.findViewById(R.id.btn_next));
        assertTrue(Host.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(activity.isFinishing());

        // Back is sent as a key event straight to onKeyDown, which finishes the screen at once
        // with result code 201.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(201, shadowOf(activity).getResultCode());
    }
}

/*
 * Drives LoginActivity under Robolectric against a server that Host.startServer starts fresh for
 * each test and tearDown stops. One test runs the full SMS login through Logins.logIn. It then
 * checks what the activity leaves in shared preferences: the login flag, name, ID number, company
 * name, token, and the login and busiType values the home screen reads. The other test types into
 * one field at a time and reads the latest toast after each click. Each check therefore depends on
 * the click just before it having produced its own toast.
 */
package com.fentador.qcdzhapp.login.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.utils.SystemUtil;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and server.lastSmsCode reads back the codes it issued.
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Intent for LoginActivity bound to the Robolectric application. Callers add the extra,
     * busiType or web, that decides where a successful login leads.
     */
    private Intent entry() {
        return new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
    }

    @Test
    public void smsLoginStoresTheUserAndHandsTheBusinessBackToHome() {
        // The busiType extra given here is expected back below under the busiType preference,
        // which is how the tapped business reaches the home screen.
        LoginActivity activity = Logins.logIn(server, entry().putExtra("busiType", "02"));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(SystemUtil.getSharedBoolean("isLogin", false));
        assertEquals(Seed.ZHANG_NAME, SystemUtil.getSharedString("userName"));
        assertEquals(Seed.ZHANG_CERNO, SystemUtil.getSharedString("userNumber"));
        assertEquals(Seed.ZHANGSAN_ENT_NAME, SystemUtil.getSharedString("entName"));
        // The token's value comes from the server, so only that it is non-empty is checked.
        assertTrue(SystemUtil.getSharedString("token").length() > 0);
        // MainActivity.onResume goes on with the business
        assertEquals("login", SystemUtil.getSharedString("login"));
        assertEquals("02", SystemUtil.getSharedString("busiType"));
    }

    @Test
    public void emptyFieldsWrongPasswordAndWrongCodeKeepTheUserOnTheScreen() {
        // The web extra marks a login that a web page asked for; the end of this test checks that
        // such a login finishes without writing the login preference.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, entry().putExtra("web", "web")).setup().get();
        assertEquals("海南省", ((TextView) activity.findViewById(R.id.tv_area)).getText().toString());

        // With both fields empty the SMS request is refused on the device, so the toast is there
        // at once without waiting.
        activity.findViewById(R.id.btn_msg).performClick();
        assertEquals("请先输入用户名和密码", ShadowToast.getTextOfLatestToast());
        Host.type(activity, R.id.et_username, Seed.ZHANGSAN);
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        Host.type(activity, R.id.et_password, "wrong1");
        activity.findViewById(R.id.btn_msg).performClick();
        // A wrong password needs a server round trip, so Host.idleUntil polls the toast for up to
        // 5000 ms, and assertTrue fails if it never appears.
        assertTrue(Host.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));

        Host.type(activity, R.id.et_password, Seed.ZHANGSAN_PASSWORD);
        activity.findViewById(R.id.btn_msg).performClick();
        // the app's answer, not only the server's, so it cannot land after the login's
        assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("短信已发送"), 5000));
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // Picks a code sure to differ from the one issued: 111111 if the server sent 000000,
        // otherwise 000000, so this login must fail.
        Host.type(activity, R.id.et_code, "000000".equals(server.lastSmsCode(Seed.ZHANGSAN)) ? "111111" : "000000");
        activity.findViewById(R.id.btn_login).performClick();
        assertTrue(Host.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(activity.isFinishing());
        assertFalse(SystemUtil.getSharedBoolean("isLogin", false));

        // a login the web page asked for returns to it, without the home screen's hand-over
        Host.type(activity, R.id.et_code, server.lastSmsCode(Seed.ZHANGSAN));
        activity.findViewById(R.id.btn_login).performClick();
        // A correct code finishes the activity only after the server answers, hence the poll on
        // isFinishing.
        assertTrue(Host.idleUntil(activity::isFinishing, 5000));
        assertTrue(SystemUtil.getSharedBoolean("isLogin", false));
        assertNull(SystemUtil.getSharedString("login"));
    }
}

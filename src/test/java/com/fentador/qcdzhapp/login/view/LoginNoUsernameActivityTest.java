/*
 * Tests LoginNoUsernameActivity, where an account is named by phone or ID number plus an SMS code,
 * with no user name or password. setUp starts the server and sets the noUserName preference. open
 * then lets CommonUtil.login choose the screen from a plain activity, and builds the screen from
 * the exact intent that call started, so the busiType extra travels as it does in the app. One
 * test covers an ID number shared by two accounts, where a dialog of radio buttons picks the
 * account before the code is sent. The other covers the refusals that keep the user on the screen.
 */
package com.fentador.qcdzhapp.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginNoUsernameActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // an area whose config turns on login without user name
        SystemUtil.setSharedBoolean("noUserName", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The screen as CommonUtil.login opens it for busiType. */
    private LoginNoUsernameActivity open(String busiType) {
        // A bare Activity is enough as the caller; the intent login starts is read back from its
        // shadow.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtil.getInstance().login(home, busiType);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Confirms that with noUserName set in setUp, CommonUtil.login starts this screen.
        assertEquals(LoginNoUsernameActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginNoUsernameActivity.class, intent).setup().get();
    }

    @Test
    public void anIdNumberWithTwoUsersLogsInTheChosenOne() {
        LoginNoUsernameActivity activity = open("03");
        Host.type(activity, R.id.et_account, Seed.LI_CERNO);
        activity.findViewById(R.id.btn_msg).performClick();

        // 李四 has two accounts: the user picks lisi2, and the code is sent for it
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.radio_group) != null, 5000));
        Dialog choice = ShadowDialog.getLatestDialog();
        RadioGroup group = choice.findViewById(R.id.radio_group);
        // Collects the radio buttons' labels and skips any other child views of the group.
        List<String> users = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof RadioButton) {
                users.add(((RadioButton) group.getChildAt(i)).getText().toString());
            }
        }
        assertEquals(2, users.size());
        assertTrue(users.contains(Seed.LISI) && users.contains(Seed.LISI_2));
        // Checks the button labelled Seed.LISI_2, so the submit below requests the code for that
        // account.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof RadioButton
                    && Seed.LISI_2.equals(((RadioButton) group.getChildAt(i)).getText().toString())) {
                ((RadioButton) group.getChildAt(i)).setChecked(true);
            }
        }
        choice.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.idleUntil(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // The code is looked up for the chosen account, so a successful login also shows the code
        // went to Seed.LISI_2 and not to Seed.LISI.
        Host.type(activity, R.id.et_code, server.lastSmsCode(Seed.LISI_2));
        activity.findViewById(R.id.btn_login).performClick();
        assertTrue(Host.idleUntil(activity::isFinishing, 5000));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(SystemUtil.getSharedBoolean("isLogin", false));
        assertEquals(Seed.LI_NAME, SystemUtil.getSharedString("userName"));
        // The stored user JSON must hold the chosen account name in quotes, telling it apart from
        // the same person's other account.
        assertTrue(SystemUtil.getSharedString("user").contains("\"" + Seed.LISI_2 + "\""));
        // The busiType given to open comes through the whole login.
        assertEquals("03", SystemUtil.getSharedString("busiType"));
    }

    @Test
    public void aBadOrUnknownNumberAMissingCodeAndAWrongCodeAreRefused() {
        // A null busiType: this test never logs in successfully, so no business is handed on.
        LoginNoUsernameActivity activity = open(null);
        // Seven digits is neither a phone number nor an ID number, so the refusal happens on the
        // device and its toast is there at once.
        Host.type(activity, R.id.et_account, "1380000");
        activity.findViewById(R.id.btn_msg).performClick();
        assertEquals("请输入正确的手机号或身份证号", ShadowToast.getTextOfLatestToast());
        // Logging in before any code was requested is also refused on the device.
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

        // Seed.SUN_PHONE is well formed but has no account, so this refusal comes from the server
        // and must be awaited.
        Host.type(activity, R.id.et_account, Seed.SUN_PHONE);
        activity.findViewById(R.id.btn_msg).performClick();
        assertTrue(Host.idleUntil(() -> "该手机号或证件号未注册".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // one user behind 张三's phone: the code goes to it at once
        Host.type(activity, R.id.et_account, Seed.ZHANG_PHONE);
        activity.findViewById(R.id.btn_msg).performClick();
        assertTrue(Host.idleUntil(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        String code = server.lastSmsCode(Seed.ZHANG_PHONE);
        // Same trick as above: a code guaranteed to differ from the one the server issued.
        Host.type(activity, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btn_login).performClick();
        assertTrue(Host.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(activity.isFinishing());
        assertFalse(SystemUtil.getSharedBoolean("isLogin", false));
    }
}

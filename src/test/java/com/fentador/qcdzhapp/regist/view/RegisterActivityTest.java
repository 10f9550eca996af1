/*
 * Tests registration. RegisterActivity validates the form, asks the server to send an SMS code,
 * and checks the typed code. It then starts a real-name check for result. fillInAndCheck drives
 * this as far as the started check, and the tests answer it with receiveResult. On result 199 the
 * flow either moves to RegisterUserNameActivity to choose a user name and password, or, with the
 * shared noUserName flag set, registers at once and offers a certificate before
 * LoginNoUsernameActivity. The SMS code is read from the server by phone, so each send must come
 * before lastSmsCode.
 */
package com.fentador.qcdzhapp.regist.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.login.view.LoginActivity;
import com.fentador.qcdzhapp.login.view.LoginNoUsernameActivity;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.silentlive.view.SilentLiveStartActivity;
import com.fentador.qcdzhapp.utils.SystemUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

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
     * Waits up to 5000 ms for this text as the latest toast. If the latest toast already has the
     * same text the wait passes at once, so call it only after a toast with different text.
     */
    private static boolean toast(String text) {
        return Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /**
     * 孙七 fills in the form, gets and types the SMS code and starts the real-name check; returns
     * the check's request.
     */
    private ShadowActivity.IntentForResult fillInAndCheck(RegisterActivity activity) {
        Host.type(activity, R.id.et_name, Seed.SUN_NAME);
        Host.type(activity, R.id.et_card, Seed.SUN_CERNO);
        Host.type(activity, R.id.et_phone, Seed.SUN_PHONE);
        Host.tap(activity.findViewById(R.id.btn_msg));
        assertTrue(toast("短信发送成功"));
        // The server keeps the code it sent per phone. Typing that code back is what lets the
        // check below start.
        Host.type(activity, R.id.et_ver, server.lastSmsCode(Seed.SUN_PHONE));
        Host.tap(activity.findViewById(R.id.btn_checkReal));
        // The check starts only after the server confirms the code. peek leaves the entry queued,
        // so the get on the next line still returns it.
        assertTrue(Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void aCheckedPersonChoosesAUserNameAndIsRegistered() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Without the noUserName flag the button reads 认证并补充. With the flag it reads 认证并注册, as the
        // second test checks.
        assertEquals("认证并补充", ((TextView) activity.findViewById(R.id.btn_checkReal)).getText().toString());

        // the area's one real-name way (cert_way 5): the liveness check, which answers 199
        ShadowActivity.IntentForResult check = fillInAndCheck(activity);
        assertEquals(SilentLiveStartActivity.class.getName(), check.intent.getComponent().getClassName());
        assertEquals(Seed.SUN_CERNO, check.intent.getStringExtra("idCardNumber"));
        assertEquals(Seed.SUN_NAME, check.intent.getStringExtra("userName"));
        // 199 is the check's success answer. The activity then starts RegisterUserNameActivity
        // itself and finishes.
        shadowOf(activity).receiveResult(check.intent, 199, null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterUserNameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        RegisterUserNameActivity names = Robolectric.buildActivity(RegisterUserNameActivity.class, next).setup().get();
        Host.type(names, R.id.et_username, "sunqi");
        Host.type(names, R.id.et_password, "Sq123456");
        Host.type(names, R.id.et_password2, "Sq123456");
        Host.tap(names.findViewById(R.id.btn_submit));
        // The success toast is followed by starting LoginActivity and finishing the user-name
        // screen.
        assertTrue(toast("注册成功，请登录"));
        assertEquals(LoginActivity.class.getName(), shadowOf(names).getNextStartedActivity().getComponent().getClassName());
        assertTrue(names.isFinishing());

        // the server has the account now: the phone is taken
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Only the phone is typed, because sending a code needs only that field. A phone that has
        // just registered is now refused by the server.
        Host.type(again, R.id.et_phone, Seed.SUN_PHONE);
        Host.tap(again.findViewById(R.id.btn_msg));
        assertTrue(toast("该手机号已注册"));
    }

    @Test
    public void withoutUserNamesTheCheckedPersonIsRegisteredAndOfferedACertificate() {
        // Shared settings read by the activity built next. Together they select the no-user-name
        // flow with a certificate offer.
        SystemUtil.setSharedBoolean("noUserName", true);
        SystemUtil.setSharedString("registApply", "1");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("认证并注册", ((TextView) activity.findViewById(R.id.btn_checkReal)).getText().toString());
        shadowOf(activity).receiveResult(fillInAndCheck(activity).intent, 199, null);

        // The offer dialog comes after the registration answer, so the wait is on the dialog type.
        // The success toast is checked only afterwards.
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.visibleTexts(offer.getWindow().getDecorView()).contains("您已经注册成功，是否马上申请电子云证书"));
        // Per the trailing note, the positive button declines the offer, and declining leads on to
        // LoginNoUsernameActivity.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 暂不申请
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginNoUsernameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFormsChecksTheServersRefusalsAndTheRealNameOutcomes() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // With an empty form, the name is validated first.
        Host.tap(activity.findViewById(R.id.btn_checkReal));
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        Host.type(activity, R.id.et_name, Seed.SUN_NAME);
        // A 16-digit card number, neither the 15 nor the 18 digits of the ID-card format, so it
        // fails the format check.
        Host.type(activity, R.id.et_card, "4601001995010150");
        Host.tap(activity.findViewById(R.id.btn_checkReal));
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        // A 7-digit phone is refused by the local check, with a synchronous toast and no wait.
        Host.type(activity, R.id.et_phone, "1380000");
        Host.tap(activity.findViewById(R.id.btn_msg));
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // The server refuses Seed.ZHANG_PHONE as already registered when a code is requested for
        // it.
        Host.type(activity, R.id.et_phone, Seed.ZHANG_PHONE);
        Host.tap(activity.findViewById(R.id.btn_msg));
        assertTrue(toast("该手机号已注册"));

        Host.type(activity, R.id.et_card, Seed.SUN_CERNO);
        Host.type(activity, R.id.et_phone, Seed.SUN_PHONE);
        Host.tap(activity.findViewById(R.id.btn_msg));
        assertTrue(toast("短信发送成功"));
        String code = server.lastSmsCode(Seed.SUN_PHONE);
        // A code that surely differs from the one sent: 000000, or 111111 when the real code is
        // itself 000000.
        Host.type(activity, R.id.et_ver, code.equals("000000") ? "111111" : "000000");
        Host.tap(activity.findViewById(R.id.btn_checkReal));
        assertTrue(toast("短信验证失败"));
        // A failed code check starts no real-name check.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // fillInAndCheck retypes every field and sends a fresh code, so what is typed here gets
        // overwritten. Only the intent it returns is used.
        Host.type(activity, R.id.et_ver, code);
        Intent check = fillInAndCheck(activity).intent;
        // 197 shows the cancel toast. 198 shows the intent's msg. Neither finishes the activity.
        shadowOf(activity).receiveResult(check, 197, null);
        assertEquals("认证取消", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(check, 198, new Intent().putExtra("msg", "人脸比对不通过"));
        assertEquals("人脸比对不通过", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // a user name that is taken
        Intent next = new Intent().putExtra("phone", Seed.SUN_PHONE).putExtra("name", Seed.SUN_NAME)
                .putExtra("cerNo", Seed.SUN_CERNO).putExtra("code", code);
        // Built directly with phone, name, cerNo and code extras to test the user-name screen on
        // its own.
        RegisterUserNameActivity names = Robolectric.buildActivity(RegisterUserNameActivity.class, next).setup().get();
        Host.type(names, R.id.et_username, Seed.ZHANGSAN);
        Host.type(names, R.id.et_password, "Sq123456");
        // Sq12345 differs by one character, so the password comparison fails synchronously and
        // needs no wait.
        Host.type(names, R.id.et_password2, "Sq12345");
        Host.tap(names.findViewById(R.id.btn_submit));
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        Host.type(names, R.id.et_password2, "Sq123456");
        Host.tap(names.findViewById(R.id.btn_submit));
        // The server refuses the seeded user name, and the screen stays open.
        assertTrue(toast("该用户已存在"));
        assertFalse(names.isFinishing());
    }
}

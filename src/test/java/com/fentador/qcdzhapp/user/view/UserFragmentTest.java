/*
 * Drives the main screen's mine tab under Robolectric against a local HTTP server started for each
 * test. The tests cover logging in through LoginActivity, choosing the flow type, reading the
 * company info, logging out, changing the password, editing the server address, listing signed
 * PDFs and the version check. setUp starts the server and a MainActivity, and tearDown resets
 * Config.AREA, takes the activity down and stops the server, so each test begins logged out in the
 * default area. All helpers share the one controller `home`, and logInFromTheMineTab must run
 * before anything that needs a session. Replies arrive asynchronously, so waits poll the main
 * looper for up to five seconds.
 */
package com.fentador.qcdzhapp.user.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.login.view.LoginActivity;
import com.fentador.qcdzhapp.login.view.Logins;
import com.fentador.qcdzhapp.main.view.MainActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    /**
     * Started before every test by Host.startServer and stopped in tearDown; its url() is the base
     * that tokenCheck calls and that the IpActivity field is expected to show.
     */
    private StandInServer server;
    /**
     * The MainActivity under test; every helper reads views from home.get(). The server test swaps
     * in a new controller after changing Config.AREA, and tearDown destroys whichever controller
     * is current.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        home = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Config.AREA is a static field that outlives the test, so restoring "460000" keeps the
        // area change made in the server-address test from reaching later tests.
        Config.AREA = "460000";
        home.pause().stop().destroy();
        server.stop();
    }

    /**
     * Looks the id up in the current activity's whole view tree, so tab buttons and the rows of
     * the shown fragment are both reachable.
     */
    private void tap(int id) {
        Host.tap(home.get().findViewById(id));
    }

    /** The mine tab, after zhangsan logged in from it. */
    private void logInFromTheMineTab() {
        tap(R.id.rb_mine);
        tap(R.id.ll_login);
        // the area config comes first; then the login screen, with no business to go on with
        assertTrue(Host.idleUntil(() -> shadowOf(home.get()).peekNextStartedActivity() != null, 5000));
        Intent login = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Entering from the mine tab must leave loginType at 1; the default of -1 makes a missing
        // value fail the check.
        assertEquals(1, SystemUtil.getSharedInt("loginType", -1));
        // Completes the login against the server, using the intent that MainActivity started.
        Logins.logIn(server, login);
        // home goes back to the business tab; the user opens the mine tab again
        home.pause().resume();
        // Runs work posted by the resume before the tab state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) home.get().findViewById(R.id.rb_business)).isChecked());
        tap(R.id.rb_mine);
    }

    private String text(int id) {
        return ((TextView) home.get().findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return home.get().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Waits until the newest dialog is a showing androidx AlertDialog; an older dialog, or one not
     * yet shown, would fail the cast or the button lookup that callers make.
     */
    private static AlertDialog alert() {
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * `which` is one of DialogInterface.BUTTON_*. Idling the looper afterwards lets work posted by
     * the click take effect before the caller asserts.
     */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server's answer to the token (checkToken). */
    private String tokenCheck(String token) throws Exception {
        // Asks the server directly, outside the app, about the token, so logout is also checked on
        // the server side.
        try (InputStream in = new URL(server.url() + "/ICPSP/wechat/index.action?method=checkToken&token=" + token).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token. An empty body throws NoSuchElementException, which the polling
            // caller counts as "not yet".
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    @Test
    public void theMineTabLogsInShowsTheCompanyAndLogsOut() throws Exception {
        tap(R.id.rb_mine);
        assertEquals("登录/注册", text(R.id.tv_status));
        // While logged out, none of the session rows may be visible.
        assertFalse(shown(R.id.tv_quit) || shown(R.id.tv_info) || shown(R.id.tv_sign) || shown(R.id.tv_user));

        logInFromTheMineTab();
        assertEquals(Seed.ZHANG_NAME, text(R.id.tv_status));
        assertTrue(shown(R.id.tv_quit) && shown(R.id.tv_info) && shown(R.id.tv_sign) && shown(R.id.tv_user) && shown(R.id.tv_password));

        // 电子化类型: the flow type the PDF preview and the business page read
        assertTrue(shown(R.id.ll_type));
        tap(R.id.ll_type);
        // Clicking list item 1 must store flowType "01" and relabel tv_type with that choice's
        // name.
        alert().getListView().performItemClick(null, 1, 1);
        assertEquals("01", SystemUtil.getSharedString("flowType"));
        assertEquals("半程电子化", text(R.id.tv_type));

        tap(R.id.tv_info);
        AlertDialog info = alert();
        assertTrue(Host.visibleTexts(info.getWindow().getDecorView()).toString().contains("企业名称：" + Seed.ZHANGSAN_ENT_NAME));
        press(info, DialogInterface.BUTTON_POSITIVE);

        // Read before logout, because logout clears it; the server is then asked about this exact
        // token.
        String token = SystemUtil.getSharedString("token");
        tap(R.id.tv_quit);
        press(alert(), DialogInterface.BUTTON_POSITIVE); // 退出
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("登录/注册", text(R.id.tv_status));
        assertFalse(shown(R.id.tv_quit));
        assertFalse(SystemUtil.getSharedBoolean("isLogin", false));
        assertNull(SystemUtil.getSharedString("token"));
        // The server may learn of the logout after local state is already cleared, so its answer
        // is polled. Any exception counts as false and the loop keeps going until five seconds
        // pass.
        assertTrue(Host.idleUntil(() -> {
            try {
                return tokenCheck(token).contains("请重新登录");
            } catch (Exception e) {
                return false;
            }
        }, 5000));
    }

    @Test
    public void thePasswordChangeChecksItsFieldsAndTheOldPasswordThenAsksForANewLogin() {
        logInFromTheMineTab();
        tap(R.id.tv_password);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_old)).setText("Wrong123");
        ((EditText) dialog.findViewById(R.id.et_new)).setText("Zs654321");
        ((EditText) dialog.findViewById(R.id.et_confirm)).setText("Zs65432");
        // The new and confirm fields differ by one character, so this submit must be refused with
        // a toast before the old password is ever checked.
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_confirm)).setText("Zs654321");
        dialog.findViewById(R.id.btn_submit).performClick();
        // The wrong old password is rejected only after a round trip, and the session must survive
        // that refusal.
        assertTrue(Host.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(SystemUtil.getSharedBoolean("isLogin", false));

        tap(R.id.tv_password);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_old)).setText(Seed.ZHANGSAN_PASSWORD);
        ((EditText) dialog.findViewById(R.id.et_new)).setText("Zs654321");
        ((EditText) dialog.findViewById(R.id.et_confirm)).setText("Zs654321");
        dialog.findViewById(R.id.btn_submit).performClick();
        // A successful change ends the session: isLogin clears, LoginActivity is started and the
        // tab shows the logged-out label again.
        assertTrue(Host.idleUntil(() -> !SystemUtil.getSharedBoolean("isLogin", false), 5000));
        assertEquals(LoginActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录/注册", text(R.id.tv_status));
    }

    @Test
    public void theServerAddressTheSignedFilesAndTheVersionRows() throws Exception {
        // the server setting is offered in the test area "001" only
        tap(R.id.rb_mine);
        // In the default area the server-address row is hidden.
        assertFalse(shown(R.id.tv_ip));
        // The row is checked on a freshly built activity, so the current one is torn down before
        // the area changes; `home` then holds the new controller, which tearDown destroys.
        home.pause().stop().destroy();
        Config.AREA = "001";
        home = Robolectric.buildActivity(MainActivity.class).setup();
        tap(R.id.rb_mine);
        assertTrue(shown(R.id.tv_ip));
        tap(R.id.tv_ip);
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        // Replays the tap's intent into a real IpActivity, so its field and submit button can be
        // driven.
        IpActivity ip = Robolectric.buildActivity(IpActivity.class, intent).setup().get();
        assertEquals(server.url(), ((EditText) ip.findViewById(R.id.et_ip)).getText().toString());
        ((EditText) ip.findViewById(R.id.et_ip)).setText(" ");
        ip.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入服务器地址", ShadowToast.getTextOfLatestToast());
        ((EditText) ip.findViewById(R.id.et_ip)).setText("http://");
        ip.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入正确的服务器地址", ShadowToast.getTextOfLatestToast());
        ((EditText) ip.findViewById(R.id.et_ip)).setText("192.168.1.10:8080/");
        ip.findViewById(R.id.btn_submit).performClick();
        assertEquals("http://192.168.1.10:8080", SystemUtil.getSharedString("serverUrl"));
        assertTrue(ip.isFinishing());
        // Points the app back at the local server, so the version request below reaches it.
        SystemUtil.setSharedString("serverUrl", server.url());

        // the signed PDFs kept in zsgs/ (named by milliseconds, as the signing screens save them),
        // not the photos beside them, each opened by a PDF viewer
        File dir = new File(Environment.getExternalStorageDirectory(), "zsgs");
        dir.mkdirs();
        // The PDF file has no extension, only a %PDF header, while the photo beside it ends in
        // .jpg; the list must count exactly one entry.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "1754006400000"))) {
            out.write("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
        }
        new File(dir, "1754006400001.jpg").createNewFile();
        Activity files = Robolectric.buildActivity(SignPdfListActivity.class).setup().get();
        ListView list = files.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the only row must start an ACTION_VIEW intent typed application/pdf.
        list.performItemClick(null, 0, 0);
        Intent view = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        // version: the server's newer one is offered
        tap(R.id.tv_version);
        // The dialog text must include the newer version the server reports; polling covers the
        // request's round trip and the dialog's appearance.
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && Host.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本 1.1")
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
    }
}

/*
 * Tests the home screen against a server that Host.startServer starts for each test. Each test
 * stores its ActivityController, and tearDown destroys the activity through it before stopping the
 * server. grid waits for the business grid to fill from the server, and tap clicks an item by its
 * visible text. The tests cover start-up (tabs, grid, dictionary copy, update offer and install),
 * a relaunch of the running app, a login before a business page, the area's one-time notice, a
 * missing server address, and a sign request handed over through the "key" preference.
 */
package com.fentador.qcdzhapp.main.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.bean.Constant;
import com.fentador.qcdzhapp.login.view.LoginActivity;
import com.fentador.qcdzhapp.login.view.Logins;
import com.fentador.qcdzhapp.main.service.DbService;
import com.fentador.qcdzhapp.pdfsign.view.SignForwardNoIndexActivity;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.web.view.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInServer server;
    /**
     * Every test must set this, because tearDown calls it without a null check.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        // home subscribes to EventBus's shared bus until it is destroyed
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Starts home and waits for its business grid. */
    private static RecyclerView grid(MainActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Returns only once the adapter is set and has items; after 5000 ms the test fails.
        assertTrue(Host.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0, 5000));
        return grid;
    }

    /** Taps the grid item showing name. */
    private static void tap(RecyclerView grid, String name) {
        // Only laid-out children are searched, so the item must be on screen; the first child
        // whose texts contain name is clicked.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Host.visibleTexts(grid.getChildAt(i)).contains(name)) {
                grid.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no item " + name);
    }

    @Test
    public void startShowsFourTabsTheServersBusinessGridTheUpdateOfferAndCopiesTheDictionary() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        List<String> tabs = Arrays.asList(
                ((RadioButton) activity.findViewById(R.id.rb_business)).getText().toString(),
                ((RadioButton) activity.findViewById(R.id.rb_already)).getText().toString(),
                ((RadioButton) activity.findViewById(R.id.rb_law)).getText().toString(),
                ((RadioButton) activity.findViewById(R.id.rb_mine)).getText().toString());
        assertEquals(Arrays.asList("业务办理", "已办业务", "法律法规", "我的"), tabs);

        RecyclerView grid = grid(activity);
        // the asset's types the server enables: all but "00" (video), which needs record_before_sign
        assertEquals(8, grid.getAdapter().getItemCount());
        assertTrue(Host.visibleTexts(grid).contains("名称登记"));

        // MainPresent.initDb: DbService copies the asset dictionary (the business page reads
        // ent_type from it) on a fresh install
        Intent service = shadowOf(activity).getNextStartedService();
        // The service started at launch is checked by class and then run by hand below.
        assertEquals(DbService.class.getName(), service.getComponent().getClassName());
        File copy = new File(Constant.DATABASE_PATH, "baseDB.db");
        // Deleting the copy makes the service write it again, as on a fresh install.
        copy.delete();
        // handleIntent runs the service's work on the test thread, so the copy is finished when it
        // returns.
        Robolectric.buildIntentService(DbService.class, service).handleIntent();
        assertTrue(SystemUtil.getSharedBoolean("initBaseDataBase", false));
        // Opened read-only; ent_type must hold rows.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT name FROM ent_type", null)) {
            assertTrue(cursor.getCount() > 0);
        } finally {
            db.close();
        }
        // where the folder can't be made the copy fails and is tried again at the next start
        copy.delete();
        // A plain file put where the folder belongs means the folder cannot be created.
        new File(Constant.DATABASE_PATH).delete();
        new File(Constant.DATABASE_PATH).createNewFile();
        // The flag is reset first, so it staying false shows that the copy failed.
        SystemUtil.setSharedBoolean("initBaseDataBase", false);
        Robolectric.buildIntentService(DbService.class, service).handleIntent();
        assertFalse(SystemUtil.getSharedBoolean("initBaseDataBase", false));
        // Removes the blocking file so that the folder can be made later.
        new File(Constant.DATABASE_PATH).delete();

        // MainPresent.checkUpdate: the server has 1.1 (this is 1.0); the download is installed once
        // the user allows installing from this app
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.visibleTexts(offer.getWindow().getDecorView()).contains("发现新版本 1.1"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 10000 ms for a second, different AlertDialog to be showing after the
        // download.
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != offer
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
        AlertDialog allow = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.visibleTexts(allow.getWindow().getDecorView()).contains("去设置"));
        allow.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen is started for a result; receiveResult returns RESULT_OK to it, and
        // only then is the install started.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file under zsgs must not be empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "zsgs/" + SystemUtil.APK_NAME).length() > 0);
    }

    @Test
    public void aLauncherStartOfARunningAppJustBringsItBack() {
        Intent relaunch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Taken only through create, start and resume, without setup's visible step.
        controller = Robolectric.buildActivity(MainActivity.class, relaunch).create().start().resume();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aBusinessTappedLoggedOutOpensItsPageAfterTheLogin() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        tap(grid(activity), "名称登记");

        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // busiType 01 travels through the login so that the right page can open afterwards.
        assertEquals("01", login.getStringExtra("busiType"));

        Logins.logIn(server, login);
        // the login screen loaded the area's config: proxy signing, the XinAn sign server
        assertTrue(Host.idleUntil(() -> SystemUtil.getSharedString("config") != null, 5000));
        assertTrue(SystemUtil.getSharedBoolean("replace", false));
        assertEquals(server.url() + "/xinan", SystemUtil.getSharedString("xinAn_newSign_url"));
        // Pausing and resuming makes home act on the finished login; the page for busiType 01
        // opens then.
        controller.pause().resume();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/ICPSP/template/app/appQygl/index.html", page.getStringExtra("url"));
        assertEquals("01", page.getStringExtra("busiType"));
        // The "login" preference is empty after the page has opened.
        assertNull(SystemUtil.getSharedString("login"));
    }

    @Test
    public void aLoginExtraOpensItsBusinessOnTheFirstReturnOnly() {
        // Already logged in, so the "login" extra alone decides which business opens.
        SystemUtil.setSharedBoolean("isLogin", true);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("login", "login").putExtra("busiType", "01");
        controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        MainActivity activity = controller.get();
        grid(activity);
        // Drops the starts made during setup, so that only the returns' starts are checked.
        shadowOf(activity).clearNextStartedActivities();
        controller.pause().stop().restart().start().resume();
        // The first return opens the business page; the second opens nothing, so the extra acts
        // only once.
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().restart().start().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aBusinessShowsTheAreasNoticeOnceAndNeedsAServer() {
        SystemUtil.setSharedBoolean("isLogin", true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView grid = grid(activity);
        // before the area config (the mine tab's login loads it) there is no notice text to show
        tap(grid, "设立登记");
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Loads the area's config, which stores notifySl.
        CommonUtil.getInstance().initConfig(null);
        assertTrue(Host.idleUntil(() -> SystemUtil.getSharedString("notifySl") != null, 5000));
        tap(grid, "设立登记");
        Dialog notice = ShadowDialog.getLatestDialog();
        TextView text = notice.findViewById(R.id.tv_show);
        assertEquals(SystemUtil.getSharedString("notifySl"), text.getText().toString());
        // Nothing opens until the notice is confirmed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        notice.findViewById(R.id.btn_ok).performClick();
        assertFalse(notice.isShowing());
        // After OK, the 设立登记 page opens with busiType 02.
        assertEquals("02", shadowOf(activity).getNextStartedActivity().getStringExtra("busiType"));

        // the second time straight to the page
        tap(grid, "设立登记");
        // The latest dialog is still the first notice, so no new one was shown.
        assertEquals(notice, ShadowDialog.getLatestDialog());
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // without a server address nothing opens
        SystemUtil.setSharedString("serverUrl", null);
        tap(grid, "变更登记");
        // With serverUrl removed, the tap only shows this toast.
        assertEquals("请先设置访问ip", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aForwardedSignIsHandedToTheSigningScreenOrReportedLost() {
        // Home reads this query-like string at start; pdfCode is the text null.
        SystemUtil.setSharedString("key", "busiId=" + Seed.B_SETUP + "&busiType=02&areaCode=460000&signCerNo="
                + Seed.ZHANG_CERNO + "&tag=sign&pdfCode=null&pdfFlag=gzs");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Cleared at start, so the request is handled only once.
        assertNull(SystemUtil.getSharedString("key"));

        // the area's config first (initConfig), then the hand-over
        assertTrue(Host.idleUntil(() -> SystemUtil.getSharedString("config") != null, 5000));
        Intent sign = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignForwardNoIndexActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals(Seed.B_SETUP, sign.getStringExtra("busiId"));
        assertEquals("02", sign.getStringExtra("busiType"));
        assertEquals(Seed.ZHANG_CERNO, sign.getStringExtra("cerNo"));
        assertEquals("sign", sign.getStringExtra("tag"));
        assertEquals("460000", sign.getStringExtra("areaCode"));
        // A pdfCode of null text produces no extra at all.
        assertFalse(sign.hasExtra("pdfCode"));
        assertEquals("gzs", sign.getStringExtra("pdfFlag"));

        // Without the signer, tag and PDF fields the hand-over is reported as lost, and the key is
        // still cleared.
        SystemUtil.setSharedString("key", "busiId=" + Seed.B_SETUP + "&busiType=02&areaCode=460000");
        controller.pause().resume();
        assertEquals("签名转发数据丢失", ShadowToast.getTextOfLatestToast());
        assertNull(SystemUtil.getSharedString("key"));
        // Waits 300 ms, so that a late start would be caught by the check below.
        Host.idleUntil(() -> false, 300);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

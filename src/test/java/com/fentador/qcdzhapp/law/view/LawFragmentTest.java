/*
 * Tests the law tab of MainActivity: the list of law categories loaded from the test server, the
 * dialog listing one category's laws, and the web page a law opens. MainActivity is set up before
 * each test, and after it is paused, stopped and destroyed before the server stops. The retry test
 * stops the server first to get the retry view, then starts a new server and taps retry.
 */
package com.fentador.qcdzhapp.law.view;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.web.view.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LawFragmentTest {

    private StandInServer server;
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        home = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        home.pause().stop().destroy();
        server.stop();
    }

    private ListView openTheLawTab() {
        Host.tap(home.get().findViewById(R.id.rb_law));
        return home.get().findViewById(R.id.list_view);
    }

    @Test
    public void aLawItemListsItsLawsAndALawOpensItsText() {
        ListView list = openTheLawTab();
        // The server sends three categories. Waiting on the count avoids reading the list before
        // the reply arrives.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 3, 5000));
        assertTrue(Host.visibleTexts(list).containsAll(Arrays.asList("公司登记", "个体工商户", "市场主体登记管理")));

        // Clicking the first category opens an AlertDialog whose list holds that category's laws.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        AlertDialog laws = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.visibleTexts(laws.getWindow().getDecorView()).containsAll(Arrays.asList(
                "公司登记", "公司设立登记须知（2024-07-01）", "公司变更登记须知（2024-07-01）")));
        laws.getListView().performItemClick(laws.getListView().getChildAt(0), 0, 0);

        Intent page = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The law opens in WebViewActivity, with a URL built from the server's base address and
        // the law's id.
        assertEquals(server.url() + "/law/content.action?id=L101", page.getStringExtra("url"));
    }

    @Test
    public void anUnreachableServerOffersARetry() throws Exception {
        // Stopping the server before the tab opens makes its first load fail.
        server.stop();
        ListView list = openTheLawTab();
        TextView retry = home.get().findViewById(R.id.tv_empty);
        assertTrue(Host.idleUntil(() -> retry.getVisibility() == View.VISIBLE, 5000));
        assertEquals("网络异常，请稍后再试，点击重试", retry.getText().toString());

        // The new server is assigned to the field, so tearDown stops this one.
        server = Host.startServer();
        retry.performClick();
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 3 && list.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, retry.getVisibility());
    }
}

/*
 * Exercises the done-businesses tab of the home screen against the server that the
 * AlreadyTests.Server rule provides, with users and businesses from Seed. doneTab opens the tab
 * and waits for the expandable list to have groups. clickRow expands one group, clicks a labelled
 * view in a named row and returns the next started activity. The tests inspect that activity's
 * class, its extras and its serialized "map". The tests cover grouping and the approval-notice
 * preview, which screen each row's documents open, the logged-out and empty states,
 * pull-to-refresh with logout, and a list reply that arrives while the fragment's view is
 * detached.
 */
package com.fentador.qcdzhapp.already.view;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.login.view.LoginActivity;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.fentador.qcdzhapp.pdfsign.view.PdfSignPreviewActivity;
import com.fentador.qcdzhapp.preview.PreviewActivity;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.utils.SystemUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlreadyFragmentTest {

    /**
     * As a rule field, the server is applied by JUnit around each test.
     */
    @Rule
    public final AlreadyTests.Server server = new AlreadyTests.Server();

    /** The done tab of the home screen, its groups loaded for the logged-in user. */
    private MainActivity doneTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_already).performClick();
        // The groups appear only after the server's reply, so this waits up to 5000 ms and fails
        // the test if none arrive.
        assertTrue(Host.idleUntil(() -> {
            ExpandableListView list = main.findViewById(R.id.expand_listView);
            return list != null && list.getExpandableListAdapter().getGroupCount() > 0;
        }, 5000));
        return main;
    }

    /** Expands group and clicks the view with text on the row of business name. */
    private Intent clickRow(MainActivity main, int group, String name, String text) {
        ExpandableListView list = main.findViewById(R.id.expand_listView);
        // Only the target group stays expanded, so a name found in several groups, such as
        // Seed.ZHANGSAN_ENT_NAME in groups 1 and 2, matches just one visible row.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            list.collapseGroup(i);
        }
        list.expandGroup(group);
        // A condition that is never true just lets the expansion run for 100 ms.
        Host.idleUntil(() -> false, 100);
        // Cleared so that an earlier toast cannot end the wait below; the wait ends on either a
        // started activity or a new toast.
        ShadowToast.reset();
        AlreadyTests.clickInRow(list, name, text);
        Host.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null
                || ShadowToast.getLatestToast() != null, 5000);
        // Null when the click only showed a toast, as in the last step of
        // rowsOpenTheirDocumentsByTheNoticeRule.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void doneTabGroupsTheBusinessesAndPreviewsTheApprovalNotice() {
        server.login(Seed.ZHANGSAN, Seed.ZHANGSAN_PASSWORD);
        MainActivity main = doneTab();
        // The group indexes 0, 1 and 2 used below follow this order.
        assertEquals(Arrays.asList("名称自主申报", "设立登记", "变更登记"),
                Host.visibleTexts(main.findViewById(R.id.expand_listView)));

        // an approval notice that exists is shown, not signed
        Intent intent = clickRow(main, 1, "海南蓝海网络科技有限公司", "核准通知书");
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the captured intent, as the framework would start it; its frame must come to
        // show a PDF containing this title.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        View frame = preview.findViewById(R.id.frame);
        assertTrue(Host.idleUntil(() -> AlreadyTests.showsPdfWith(frame, "准予设立登记通知书"), 5000));
    }

    @Test
    public void rowsOpenTheirDocumentsByTheNoticeRule() {
        server.login(Seed.ZHANGSAN, Seed.ZHANGSAN_PASSWORD);
        MainActivity main = doneTab();

        // no approval notice yet and the area asks for signing: the signing screen
        Intent intent = clickRow(main, 1, Seed.ZHANGSAN_ENT_NAME, "核准通知书");
        assertEquals(PdfSignPreviewActivity.class.getName(), intent.getComponent().getClassName());
        // The signing screen gets the tag hztzs as a plain extra and the business id as busiId
        // inside the map.
        assertEquals("hztzs", intent.getStringExtra("tag"));
        assertEquals(Seed.B_SETUP, map(intent).get("busiId"));
        // a name registration shows its 名称保留告知书
        intent = clickRow(main, 0, "海南星辰科技有限公司", "名称保留通知单");
        // For a name registration the map's hztzs key carries mcbld, and the business is under id
        // rather than busiId.
        assertEquals("mcbld", map(intent).get("hztzs"));
        assertEquals(Seed.B_NAME, map(intent).get("id"));
        // a rejected business offers its rejection notice, an archived one its licence
        intent = clickRow(main, 2, Seed.ZHANGSAN_ENT_NAME, "驳回通知书");
        // A rejected business's document goes through the rejection-notice upload path.
        assertEquals("/signatureArea/appBhtzPdf.action", map(intent).get("uploadUrl"));
        intent = clickRow(main, 1, "海南蓝海网络科技有限公司", "营业执照");
        assertEquals(Seed.B_DONE_LICENCE, map(intent).get("id"));
        // the name opens the business page
        intent = clickRow(main, 1, "海南蓝海网络科技有限公司", "海南蓝海网络科技有限公司");
        // Clicking the name opens with tag "already" and busiId as a plain extra, not inside the
        // map.
        assertEquals("already", intent.getStringExtra("tag"));
        assertEquals(Seed.B_DONE, intent.getStringExtra("busiId"));

        // without the area config the rule cannot be read
        SystemUtil.setSharedString("config", null);
        clickRow(main, 1, "海南蓝海网络科技有限公司", "核准通知书");
        assertEquals("获取核准通知书信息异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutShowsTheLoginEntryAndAnEmptyListBlocksSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_already).performClick();
        Host.idleUntil(() -> false, 100);
        // Logged out, the tab shows the login panel in place of the list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_unLogin).getVisibility());
        Host.tap(main.findViewById(R.id.btn_login));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a user with no businesses: the notice stays and the search is refused
        server.login(Seed.LISI_2, Seed.LISI_2_PASSWORD);
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.tap(other.findViewById(R.id.rb_already));
        assertTrue(Host.idleUntil(() -> other.findViewById(R.id.tv_notify) != null
                && "暂无已办业务".equals(((TextView) other.findViewById(R.id.tv_notify)).getText().toString()), 5000));
        other.findViewById(R.id.tv_find).performClick();
        // The refused search shows already_notify2 and starts nothing.
        assertEquals(other.getString(R.string.already_notify2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void aLoginAfterTheTabOpenedCanPullToRefreshAndALogoutEmptiesTheRows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab is first opened logged out; switching away and back after login is what loads
        // the rows.
        Host.tap(main.findViewById(R.id.rb_already));
        server.login(Seed.ZHANGSAN, Seed.ZHANGSAN_PASSWORD);
        Host.tap(main.findViewById(R.id.rb_business));
        Host.tap(main.findViewById(R.id.rb_already));
        ExpandableListView list = main.findViewById(R.id.expand_listView);
        assertTrue(Host.idleUntil(() -> list.getChildCount() > 0, 5000));

        // a pull down the list reloads it (the spinner's end animation, which calls the
        // listener, does not run here)
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh);
        refresh.setRefreshing(true);
        // The listener is a private field, so it is read by reflection and called as a pull would
        // call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertTrue(Host.idleUntil(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // logged out, the tab shown again drops its rows
        SystemUtil.setSharedBoolean("isLogin", false);
        Host.tap(main.findViewById(R.id.rb_business));
        Host.tap(main.findViewById(R.id.rb_already));
        Host.idleUntil(() -> false, 100);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void aListReplyAfterTheViewIsGoneIsKeptAndARebuiltViewLoadsAgain() {
        server.login(Seed.ZHANGSAN, Seed.ZHANGSAN_PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_already).performClick();
        FragmentManager manager = main.getSupportFragmentManager();
        // Runs the tab switch now, so that the fragment and its list exist before the detach.
        manager.executePendingTransactions();
        AlreadyFragment fragment = (AlreadyFragment) manager.getFragments().stream()
                .filter(f -> f instanceof AlreadyFragment).findFirst().get();
        ExpandableListView old = main.findViewById(R.id.expand_listView);

        // the view goes while the list request is out (the looper has not run in between)
        manager.beginTransaction().detach(fragment).commitNow();
        assertTrue(Host.idleUntil(() -> old.getExpandableListAdapter().getGroupCount() > 0, 5000));
        // Reattaching creates a new view, which must load again and end with all three groups.
        manager.beginTransaction().attach(fragment).commitNow();
        ExpandableListView rebuilt = main.findViewById(R.id.expand_listView);
        assertTrue(Host.idleUntil(() -> rebuilt.getExpandableListAdapter().getGroupCount() == 3, 5000));
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, String> map(Intent intent) {
        return (HashMap<String, String>) intent.getSerializableExtra("map");
    }
}

/*
 * Tests the done-business search screen against the AlreadyTests.Server rule, logged in as
 * ZHANGSAN before each test. search types into et_input, lets queued work run, then clicks
 * btn_search, and the results appear in list_view. The tests cover a search opened from the done
 * tab, empty and blank text, no match, a refused token, a missing user, and whether the keyboard
 * timer leaves a thread running.
 */
package com.fentador.qcdzhapp.already.view;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.utils.SystemUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlreadySearchActivity2Test {

    @Rule
    public final AlreadyTests.Server server = new AlreadyTests.Server();

    @Before
    public void setUp() {
        server.login(Seed.ZHANGSAN, Seed.ZHANGSAN_PASSWORD);
    }

    private static void search(AlreadySearchActivity2 activity, String text) {
        ((EditText) activity.findViewById(R.id.et_input)).setText(text);
        // Lets work queued by setText run before the click reads the field.
        Host.idleUntil(() -> true, 0);
        activity.findViewById(R.id.btn_search).performClick();
    }

    @Test
    public void searchFromTheDoneTabShowsTheBusinessesWhoseNameMatches() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_already).performClick();
        // A hidden notice means the rows have loaded; the tab refuses search while its list is
        // empty.
        assertTrue(Host.idleUntil(() -> main.findViewById(R.id.tv_notify) != null
                && !main.findViewById(R.id.tv_notify).isShown(), 5000));
        main.findViewById(R.id.tv_find).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();

        AlreadySearchActivity2 activity = Robolectric.buildActivity(AlreadySearchActivity2.class, intent).setup().get();
        search(activity, "蓝海");
        ListView list = activity.findViewById(R.id.list_view);
        // Both the adapter count and the laid-out rows must be one, since only 海南蓝海网络科技有限公司
        // matches 蓝海.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1, 5000));
        assertEquals(Arrays.asList("海南蓝海网络科技有限公司", "已归档"), Host.visibleTexts(list));
    }

    @Test
    public void emptyTextNoMatchARefusedTokenAndNoLoginAreTold() {
        // Built with no intent, so the screen opens directly rather than from the tab.
        AlreadySearchActivity2 activity = Robolectric.buildActivity(AlreadySearchActivity2.class).setup().get();
        search(activity, "");
        assertEquals("请先输入搜索内容", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        search(activity, "   ");
        // Text of spaces only gets the same toast as empty text.
        assertEquals("请先输入搜索内容", ShadowToast.getTextOfLatestToast());

        ListView list = activity.findViewById(R.id.list_view);
        search(activity, "示例");
        // 示例 matches two businesses, so the next search shows whether old results are replaced.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 2, 5000));
        // no match clears the earlier results
        search(activity, "不存在的企业");
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 0, 5000));
        assertEquals("暂无相关数据", ShadowToast.getTextOfLatestToast());

        // The server refuses this token, and the reply leads to the relogin toast.
        SystemUtil.setSharedString("token", "expired");
        search(activity, "示例");
        assertTrue(Host.idleUntil(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // logged out (the tab's search stays reachable)
        SystemUtil.setSharedString("user", null);
        search(activity, "示例");
        // The toast is checked without waiting, so the missing user is caught before any request
        // is sent.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theKeyboardTimerLeavesNoThreadBehind() {
        // A snapshot of the live threads, so that only threads started after it are considered.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Robolectric.buildActivity(AlreadySearchActivity2.class).setup();
        // Default executor threads are named pool-N-thread-M; none of the new ones may still exist
        // after 3000 ms.
        assertTrue(Host.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(
                t -> !before.contains(t) && t.getName().matches("pool-\\d+-thread-\\d+")), 3000));
    }
}

/*
 * Tests the name registration section of the done businesses fragment against the server from
 * AlreadyTests.Server, logged in as a seeded user. host() attaches the fragment to the home
 * screen's frame. click() taps a text in a business row and waits until the tap either starts an
 * activity or shows a toast. Data loads from the server asynchronously, so the waits poll with
 * Host.idleUntil. One test submits a name extension and then sees the server refuse a second one.
 * The other checks where each row button leads and what is shown when logged out.
 */
package com.fentador.qcdzhapp.already.view;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.fentador.qcdzhapp.preview.PreviewActivity;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.utils.SystemUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlreadyFragment2Test {

    @Rule
    public final AlreadyTests.Server server = new AlreadyTests.Server();

    /**
     * Set by host() so that click() can read the activities started from it.
     */
    private MainActivity main;

    /** The fragment hosted as the home screen hosts its tabs: added to its frame. */
    private View host() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlreadyFragment2 fragment = new AlreadyFragment2();
        main.getSupportFragmentManager().beginTransaction().add(R.id.frame, fragment).commitNow();
        return fragment.getView();
    }

    /** Clicks text on the row of the business named name in the open 名称登记 section. */
    private Intent click(View root, String name, String text) {
        // The predicate is never true, so this only runs pending work for the given time. The
        // toast reset that follows lets the wait below see only a new toast.
        Host.idleUntil(() -> false, 50);
        ShadowToast.reset();
        AlreadyTests.clickInRow(root.findViewById(R.id.listView_mcdj), name, text);
        // The wait ends on either a started activity or a toast. A toast means the action was
        // refused, and the returned intent is then null.
        Host.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null
                || ShadowToast.getLatestToast() != null, 5000);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void nameSectionOffersTheNameExtensionWhichIsSubmitted() {
        server.login(Seed.ZHANGSAN, Seed.ZHANGSAN_PASSWORD);
        // With open business types "01,03", the name section is shown and the setup section stays
        // hidden.
        SystemUtil.setSharedString("open_busiTyps", "01,03");
        View root = host();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_mc).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_sl).getVisibility());

        root.findViewById(R.id.tv_mcdj).performClick();
        View list = root.findViewById(R.id.listView_mcdj);
        assertTrue(Host.idleUntil(() -> Host.visibleTexts(list).contains("名称延期"), 5000));
        // Rows read flat as name, status, then that row's buttons. Only the business whose status
        // is 名称保留中 offers 名称延期.
        assertEquals(Arrays.asList("海南星辰科技有限公司", "已核准", "名称保留通知单",
                "海南云帆文化传媒有限公司", "名称保留中", "承诺书", "告知书", "名称延期"), Host.visibleTexts(list));

        Intent intent = click(root, "海南云帆文化传媒有限公司", "名称延期");
        assertEquals(NameDelayActivity.class.getName(), intent.getComponent().getClassName());
        NameDelayActivity delay = Robolectric.buildActivity(NameDelayActivity.class, intent).setup().get();
        EditText number = delay.findViewById(R.id.et_number);
        // The number field is filled from the server, so the test waits until it has text.
        assertTrue(Host.idleUntil(() -> number.getText().length() > 0, 5000));
        assertEquals("（琼）名称预核内字[2025]第1003号", number.getText().toString());
        // Only the format of the prefilled new date is checked, not its value.
        assertTrue(((EditText) delay.findViewById(R.id.et_new_date)).getText().toString().matches("\\d{4}年\\d{2}月\\d{2}日"));
        ((EditText) delay.findViewById(R.id.et_reason)).setText("筹备中，需延长保留期");
        delay.findViewById(R.id.btn_submit).performClick();
        // The wait also requires tv_content, so a dialog without that view does not end it.
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null, 5000));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("名称延期成功", ((android.widget.TextView) done.findViewById(R.id.tv_content)).getText().toString());
        done.findViewById(R.id.btn_ok).performClick();
        assertTrue(delay.isFinishing());

        // the server now holds the extension: a second one is refused
        click(root, "海南云帆文化传媒有限公司", "名称延期");
        assertEquals("该名称已办理过延期", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowButtonsOpenTheirDocumentsAndLoggedOutShowsLogin() {
        server.login(Seed.ZHANGSAN, Seed.ZHANGSAN_PASSWORD);
        View root = host();
        root.findViewById(R.id.tv_mcdj).performClick();
        assertTrue(Host.idleUntil(() -> Host.visibleTexts(root.findViewById(R.id.listView_mcdj)).contains("告知书"), 5000));

        // Each button passes its own hztzs value in the "map" extra.
        assertEquals("cns", map(click(root, "海南云帆文化传媒有限公司", "承诺书")).get("hztzs"));
        assertEquals("gzs", map(click(root, "海南云帆文化传媒有限公司", "告知书")).get("hztzs"));
        // a name registration's notice is previewed without signing
        Intent intent = click(root, "海南星辰科技有限公司", "名称保留通知单");
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Seed.B_NAME, map(intent).get("busiId"));
        // closing the section empties it
        Host.idleUntil(() -> false, 50);
        root.findViewById(R.id.tv_mcdj).performClick();
        assertEquals(0, ((android.widget.ListView) root.findViewById(R.id.listView_mcdj)).getAdapter().getCount());

        // With the login flag set to false, a freshly hosted fragment shows the login entry
        // instead of the data.
        SystemUtil.setSharedBoolean("isLogin", false);
        View loggedOut = host();
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.ll_unLogin).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.data_view).getVisibility());
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, String> map(Intent intent) {
        return (HashMap<String, String>) intent.getSerializableExtra("map");
    }
}

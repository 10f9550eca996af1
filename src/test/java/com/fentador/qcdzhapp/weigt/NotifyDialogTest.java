/*
 * Covers NotifyDialog's two constructors. The three-argument form shows the default title 提示 with
 * its message and accepts custom OK text, and the four-argument form with true hides the cancel
 * row and sets its own title. Each button, and a system cancel, closes the dialog and calls the
 * matching onLister method, which calls records.
 */
package com.fentador.qcdzhapp.weigt;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifyDialogTest {

    private Activity activity;
    /**
     * Shared by both tests; JUnit makes a new instance for each test, so the list starts empty
     * every time.
     */
    private final List<String> calls = new ArrayList<>();
    private final NotifyDialog.onLister lister = new NotifyDialog.onLister() {
        @Override
        public void cancel() {
            calls.add("cancel");
        }

        @Override
        public void affirm() {
            calls.add("affirm");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void showsItsTextAndReportsEachButton() {
        NotifyDialog dialog = new NotifyDialog(activity, false, "请确认提交");
        dialog.setLister(lister);
        dialog.setOkText("提交");
        dialog.show();

        assertEquals("提示", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("请确认提交", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("提交", ((TextView) dialog.findViewById(R.id.btn_ok)).getText().toString());

        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // The same dialog is shown again to check that cancel still reports after an earlier
        // affirm.
        dialog.show();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("affirm", "cancel"), calls);
    }

    @Test
    public void hiddenCancelLeavesOnlyOkAndBackStillCancelsOnce() {
        NotifyDialog dialog = new NotifyDialog(activity, true, "标题", "内容");
        dialog.setLister(lister);
        dialog.show();

        assertEquals(View.GONE, dialog.findViewById(R.id.ll_cancel).getVisibility());
        assertEquals("标题", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());

        // Dialog.cancel, the path the back key takes, reports cancel exactly once after pending
        // looper work has run.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("cancel"), calls);
    }
}

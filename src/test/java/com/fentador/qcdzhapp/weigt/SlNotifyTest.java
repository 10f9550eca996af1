/*
 * Checks the notice dialog fragment SlNotify. Its text comes from the constructor, its confirm
 * button unlocks only after a ten-second countdown, and each way of closing it reports to the
 * listener exactly once. The show helper builds, wires and shows a fresh notice each time, while
 * calls collects callbacks across every dialog of a test so the final list checks order and count.
 * A second test checks that the notice survives an activity recreation.
 */
package com.fentador.qcdzhapp.weigt;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlNotifyTest {

    private final List<String> calls = new ArrayList<>();

    /**
     * Adds the notice under the tag notify and then idles the main looper, because the fragment
     * transaction from show runs later and getDialog has no dialog before it does.
     */
    private Dialog show(Activity activity) {
        SlNotify notify = new SlNotify("请仔细阅读签署须知");
        notify.setListener(new SlNotify.ClickListener() {
            @Override
            public void confirm() {
                calls.add("confirm");
            }

            @Override
            public void cancel() {
                calls.add("cancel");
            }
        });
        notify.show(activity.getFragmentManager(), "notify");
        shadowOf(Looper.getMainLooper()).idle();
        return notify.getDialog();
    }

    @Test
    public void confirmOpensAfterTenSecondsAndCancelReportsOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = show(activity);
        Button confirm = dialog.findViewById(R.id.btn_confirm);
        assertEquals("请仔细阅读签署须知", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());

        // After 9 of the 10 seconds the button is still disabled and its label shows 1 left, and
        // one more second enables it.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertFalse(confirm.isEnabled());
        assertEquals("我已阅读(1)", confirm.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirm closes the dialog as well as reporting confirm.
        assertFalse(dialog.isShowing());

        dialog = show(activity);
        dialog.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        dialog = show(activity);
        // Cancelling the dialog itself, as back or an outside touch would, must also report
        // cancel, which gives the third entry.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("confirm", "cancel", "cancel"), calls);
    }

    @Test
    public void recreatedScreenShowsTheNoticeAgain() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        show(controller.get());
        // Recreation rebuilds the fragment in the fragment manager under the same tag, and the new
        // dialog must still show the text given to the first constructor.
        Activity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((SlNotify) activity.getFragmentManager().findFragmentByTag("notify")).getDialog();
        assertEquals("请仔细阅读签署须知", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
    }
}

/*
 * Tests the ID validity popup that CommonUtil.compareInfo opens. The popup needs a start date and
 * an end date, reports them through DateChooseCallBack, and on submit or cancel hides itself along
 * with its dim mask. open() shows the popup and returns Robolectric's latest PopupWindow, while
 * masked() looks for a bare View among the activity's windows and takes it as the mask.
 */
package com.fentador.qcdzhapp.weigt;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.silentlive.callback.DateChooseCallBack;
import com.fentador.qcdzhapp.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IDcardValidityPopwindowTest {

    /**
     * Records each callback in order so the whole sequence can be compared at once.
     */
    private final List<String> calls = new ArrayList<>();
    private final DateChooseCallBack callBack = new DateChooseCallBack() {
        @Override
        public void cancel() {
            calls.add("cancel");
        }

        @Override
        public void fail(String msg) {
            calls.add("fail " + msg);
        }

        @Override
        public void getDateToDate(String startDate, String endDate) {
            calls.add(startDate + " " + endDate);
        }
    };

    private static PopupWindow open(Activity activity, DateChooseCallBack callBack) {
        CommonUtil.getInstance().compareInfo(activity, callBack);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop;
    }

    /** Whether the dim mask window lies over the activity. */
    private static boolean masked(Activity activity) {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        for (View view : wm.getViews()) {
            // Compares the exact class, so subclasses such as TextView or the popup's own views
            // don't count as the mask.
            if (view.getClass() == View.class) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void chosenStartAndLongTermEndReachTheCaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The mask must be present while the popup is open and gone once it closes.
        PopupWindow pop = open(activity, callBack);
        View content = pop.getContentView();
        assertTrue(masked(activity));

        // both dates are needed
        content.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择证件有效期后再进行下一步操作", ShadowToast.getTextOfLatestToast());
        assertTrue(pop.isShowing());

        content.findViewById(R.id.tv_start).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(picker).getView()).updateDate(2015, 2, 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work before tv_start is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2015-03-01", ((TextView) content.findViewById(R.id.tv_start)).getText().toString());
        // Ticking the checkbox sets the end to 长期 without opening a second picker.
        content.findViewById(R.id.checkbox).performClick();
        assertEquals("长期", ((TextView) content.findViewById(R.id.tv_end)).getText().toString());
        content.findViewById(R.id.btn_submit).performClick();

        assertEquals(Arrays.asList("2015-03-01 长期"), calls);
        assertFalse(pop.isShowing());
        assertFalse(masked(activity));

        // cancel closes it too, mask and all
        pop = open(activity, callBack);
        pop.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertEquals(Arrays.asList("2015-03-01 长期", "cancel"), calls);
        assertFalse(pop.isShowing());
        assertFalse(masked(activity));
    }
}

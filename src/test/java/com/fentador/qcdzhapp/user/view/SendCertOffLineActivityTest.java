/*
 * Tests the screen where a person consents to offline certificate handling with an end date,
 * against a local server restarted for each test. start builds the screen from the person's name,
 * ID number, RSA-encrypted ID number and certEndDate. It then waits for the loading dialog to
 * appear and close. chooseEnd taps the end-date field, first confirming the notice that turns the
 * switch on when it is off, then either cancels the date picker or sets it to a date some days
 * ahead. Expected dates are produced as yyyy.MM.dd strings and compared with the text fields, so a
 * submitted date can be checked when a second screen loads it back.
 */
package com.fentador.qcdzhapp.user.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.utils.EncodeUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendCertOffLineActivityTest {

    /**
     * One day in milliseconds, 86,400,000. The 24L keeps the product, and every days * DAY, in
     * long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private StandInServer server;
    /**
     * Taken before the server starts, so it is never later than the server's own start time that
     * seeded validity is based on.
     */
    private long started;

    @Before
    public void setUp() throws Exception {
        started = System.currentTimeMillis();
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        Host.idleUntil(() -> true, 0);
        server.stop();
    }

    /** The screen for 张三, loaded; certEndDate bounds the end-date picker. */
    private static SendCertOffLineActivity start(long certEndDate) {
        Intent intent = new Intent().putExtra("userName", Seed.ZHANG_NAME).putExtra("cerNo", Seed.ZHANG_CERNO)
                .putExtra("encryptedCerNo", EncodeUtil.numberRsaEncode(Seed.ZHANG_CERNO))
                .putExtra("certEndDate", certEndDate);
        // Clears dialogs from earlier screens, so "latest dialog" below can only be this screen's
        // loading dialog.
        ShadowDialog.reset();
        SendCertOffLineActivity activity = Robolectric.buildActivity(SendCertOffLineActivity.class, intent).setup().get();
        // loaded when the loading dialog has come and gone
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing(), 5000));
        return activity;
    }

    /**
     * Taps the end date (with the switch off, affirming the notice that turns it on) and picks
     * days from today (0: cancels the picker).
     */
    private static void chooseEnd(SendCertOffLineActivity activity, int days) {
        // Read before the tap, because accepting the notice turns the switch on.
        boolean off = !((Switch) activity.findViewById(R.id.switcher)).isChecked();
        activity.findViewById(R.id.tv_end_data).performClick();
        if (off) {
            Dialog notice = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.certToOffline),
                    ((TextView) notice.findViewById(R.id.tv_content)).getText().toString());
            notice.findViewById(R.id.btn_ok).performClick();
        }
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // A days value of 0 closes the picker with its negative button, so no date is chosen.
        if (days == 0) {
            picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        } else {
            Calendar end = Calendar.getInstance();
            // Calendar.add rolls over months and years, so 30 days from 15 January is 14 February.
            end.add(Calendar.DAY_OF_MONTH, days);
            DatePicker datePicker = (DatePicker) shadowOf(picker).getView();
            datePicker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
            picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // A condition that is never true makes this a 50 ms idle, letting the picker's callbacks
        // update the field.
        Host.idleUntil(() -> false, 50);
    }

    private static String daysFromToday(int days) {
        // Formats now plus a whole number of days, the same way the screen shows dates; for
        // example, 30 gives the date one month ahead as yyyy.MM.dd.
        return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(System.currentTimeMillis() + days * DAY);
    }

    @Test
    public void consentWithAnEndDateIsSubmittedAndShownAgain() {
        // Set before the screen is built, so the stored flag is already in place when it loads.
        SystemUtil.setSharedBoolean("show_cert_date", true);
        // The certificate ends 200 days ahead, so the 30-day end date chosen below lies within it.
        SendCertOffLineActivity activity = start(System.currentTimeMillis() + 200 * DAY);
        assertEquals(Seed.ZHANG_NAME, ((EditText) activity.findViewById(R.id.et_name)).getText().toString());
        // 张三's real-name check was an hour before the server's start: valid a year from then
        assertEquals(new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(started - 3600 * 1000L + 365 * DAY),
                ((EditText) activity.findViewById(R.id.et_valid)).getText().toString());
        assertFalse(((Switch) activity.findViewById(R.id.switcher)).isChecked());

        chooseEnd(activity, 30);
        assertEquals(daysFromToday(30), ((TextView) activity.findViewById(R.id.tv_end_data)).getText().toString());
        activity.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.idleUntil(activity::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // certEndDate 0 here; the checked switch and the 30-day date can only come from the
        // submission the server stored above.
        SendCertOffLineActivity again = start(0);
        assertTrue(((Switch) again.findViewById(R.id.switcher)).isChecked());
        assertEquals(daysFromToday(30), ((TextView) again.findViewById(R.id.tv_end_data)).getText().toString());
    }

    @Test
    public void aMissingDateALateDateAndNoIdentityAreRefused() {
        // certEndDate is 800 days ahead, so the picker allows 500 days, while real-name validity
        // ends about 365 days out.
        SendCertOffLineActivity activity = start(System.currentTimeMillis() + 800 * DAY);
        // the picker closed without a date: the switch stays on, the submission is blocked
        chooseEnd(activity, 0);
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("您选择了办理线下注册，请选择截止日期后再提交", ShadowToast.getTextOfLatestToast());

        // a date past the real-name validity: the server refuses
        Host.idleUntil(() -> false, 50);
        // 500 days lies past the real-name validity, so the server refuses the submission and the
        // screen stays open.
        chooseEnd(activity, 500);
        activity.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.idleUntil(() -> "截止日期不能晚于实名认证有效期".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(activity.isFinishing());

        // no ID number in the extras or the login: nothing to authorise
        SendCertOffLineActivity none = Robolectric.buildActivity(SendCertOffLineActivity.class).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
    }
}

package com.fentador.qcdzhapp.certification.view;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.StandInServer;

import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on every check screen: get the SMS code, type it, submit. */
final class Steps {

    private Steps() {
    }

    /** Sends the SMS code to phone and types the code the server "sent", or another one when wrong. */
    static void typeCode(Activity activity, StandInServer server, String phone, boolean wrong) {
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        int toasts = ShadowToast.shownToastCount();
        click(activity, R.id.btn_msg);
        // the app's "sent" toast tells that its answer arrived
        assertTrue(Host.idleUntil(() -> ShadowToast.shownToastCount() > toasts, 5000));
        String code = server.lastSmsCode(phone);
        ((EditText) activity.findViewById(R.id.et_ver)).setText(wrong ? code.substring(1) + code.charAt(0) + "9" : code);
    }

    /** Submits and waits for the screen to finish or to show a toast; false when it stayed open. */
    static boolean submit(Activity activity) {
        int toasts = ShadowToast.shownToastCount();
        click(activity, R.id.btn_submit);
        Host.idleUntil(() -> activity.isFinishing() || ShadowToast.shownToastCount() > toasts, 8000);
        return activity.isFinishing();
    }

    /** Clicks the view; ButterKnife takes one click per turn of the main loop, so the loop runs first. */
    static void click(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
    }
}

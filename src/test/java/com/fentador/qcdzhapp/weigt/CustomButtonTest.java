/*
 * Checks the SMS code button from the login layout. A countdown disables it and shows the
 * remaining seconds, then restores its text and enables it again, and a button taken off the
 * screen stops counting. Each wait goes through Host.idleUntil with a timeout in milliseconds, and
 * the test asserts on the boolean it returns.
 */
package com.fentador.qcdzhapp.weigt;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.server.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomButtonTest {

    @Test
    public void smsButtonCountsDownThenOffersItsTextAgain() {
        // the SMS code button as the login screen's layout declares it
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomButton button = LayoutInflater.from(activity).inflate(R.layout.activity_login, null).findViewById(R.id.btn_msg);
        assertEquals("获取验证码", button.getText().toString());

        // a one-second count keeps the test short
        button.setMaxNum(1);
        button.startCountDown();
        // With a maximum of 1, the count must reach 0秒 while the button is still disabled, and
        // only later enable it.
        assertTrue(Host.idleUntil(() -> "0秒".equals(button.getText().toString()) && !button.isEnabled(), 3000));
        assertTrue(Host.idleUntil(button::isEnabled, 3000));
        assertEquals("获取验证码", button.getText().toString());

        // a button that leaves the screen stops counting
        View screen = LayoutInflater.from(activity).inflate(R.layout.activity_login, null);
        activity.setContentView(screen);
        CustomButton shown = screen.findViewById(R.id.btn_msg);
        shown.startCountDown();
        // This button keeps its default length, and the wait ends once it shows 59秒.
        assertTrue(Host.idleUntil(() -> "59秒".equals(shown.getText().toString()), 3000));
        activity.setContentView(new View(activity));
        // The assertion is false because this wait must time out: for 1.5 seconds after the view
        // is detached the text never leaves 59秒, so no further tick runs.
        assertFalse(Host.idleUntil(() -> !"59秒".equals(shown.getText().toString()), 1500));
    }
}

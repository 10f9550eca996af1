/*
 * Drives the record button from GetVideoActivity's layout with synthetic touches while advancing
 * the main looper's clock, and records each start and over call in calls. The final list proves
 * order and that nothing extra fired. On one button, a release after 4 seconds reports 4, a hold
 * kept past the limit reports 15 on its own, and a cancelled gesture reports the seconds held.
 */
package com.fentador.qcdzhapp.weigt;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.fentador.qcdzhapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CircleButtonTest {

    private final List<String> calls = new ArrayList<>();

    /**
     * Every event is at point (40, 40) with down and event times of 0, so the asserted seconds can
     * only come from the looper time idled between touches.
     */
    private static void touch(CircleButton button, int action) {
        button.onTouchEvent(MotionEvent.obtain(0, 0, action, 40, 40, 0));
    }

    @Test
    public void holdReportsItsSecondsAndAFullHoldEndsOnItsOwn() {
        // the record button as GetVideoActivity's layout sets it: a 15-second hold
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircleButton button = LayoutInflater.from(activity).inflate(R.layout.activity_get_video, null).findViewById(R.id.circleBtn);
        button.setListener(new CircleButton.Listener() {
            @Override
            public void start() {
                calls.add("start");
            }

            @Override
            public void over(int time) {
                calls.add("over " + time);
            }
        });

        touch(button, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        touch(button, MotionEvent.ACTION_UP);
        touch(button, MotionEvent.ACTION_DOWN);
        // Twenty seconds passes the 15-second limit, so the hold must end itself with over 15, and
        // the ACTION_UP that follows must add no fifth entry.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(Arrays.asList("start", "over 4", "start", "over 15"), calls);

        // a gesture the system takes away ends the hold like lifting the finger
        calls.clear();
        touch(button, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        touch(button, MotionEvent.ACTION_CANCEL);
        // Idling well past the limit after the cancel checks that no timed over call still
        // arrives.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("start", "over 2"), calls);
    }
}

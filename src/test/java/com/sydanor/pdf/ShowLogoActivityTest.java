/*
 * Checks the splash screen. It shows the sp_logo drawable, then opens SPBaseFileBrowserActivity
 * and finishes once 2000 ms have passed but not at 1900, and it starts nothing when the user
 * leaves first. Time moves only as the tests idle the main looper, so the 1900 and 100 millisecond
 * steps bracket the delayed start.
 */
package com.sydanor.pdf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentador.qcdzhapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowLogoActivityTest {

    @Test
    public void splashShowsTheLogoThenOpensTheFileBrowser() {
        ShowLogoActivity splash = Robolectric.buildActivity(ShowLogoActivity.class).setup().get();

        // the code's drawable number is sp_logo's pinned id (res/values/public.xml)
        assertEquals(2130837533, R.drawable.sp_logo);
        // The content frame's first child is the inflated layout root, whose first child is the
        // logo.
        ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        ImageView logo = (ImageView) root.getChildAt(0);
        assertEquals(R.drawable.sp_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());

        // At 1900 ms nothing has started and the screen is not finishing.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        // 100 ms more reaches 2000 ms, so the browser must be started and the splash finishing.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SPBaseFileBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashOpensNothing() {
        ActivityController<ShowLogoActivity> splash = Robolectric.buildActivity(ShowLogoActivity.class).setup();
        // Back and teardown happen before the 2 seconds pass, and idling the full 2000 ms
        // afterwards must start nothing, so leaving cancels the delayed start.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}

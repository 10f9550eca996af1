// Part of the stand-in server's harness: lets the app's answers from the stand-in server arrive
// under Robolectric, which runs the main looper only when told.
package com.fentador.qcdzhapp.server;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentador.qcdzhapp.utils.SystemUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Main-looper helpers for the tests and the start command.
 */
public final class Host {

    private Host() {
    }

    /**
     * Starts the stand-in server on a free port and points the app's own area at it through the
     * serverUrl setting, as IpActivity or a login would.
     */
    public static StandInServer startServer() throws IOException {
        resetLibraryStatics();
        StandInServer server = StandInServer.start(0);
        SystemUtil.setSharedString("serverUrl", server.url());
        return server;
    }

    /**
     * Robolectric keeps static state between the tests of one JVM and drops the main looper's
     * queue after each: ButterKnife ignores taps until the looper runs the re-enable it posted
     * after the last tap (lost if a test ended first), FileProvider keeps the storage roots of
     * the first test (each test has its own external storage directory), and EventBus's shared bus
     * keeps every subscriber a test left undestroyed (home screens answering later tests' taps).
     */
    public static void resetLibraryStatics() {
        try {
            Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
            Field roots = Class.forName("androidx.core.content.FileProvider").getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            Field bus = Class.forName("org.greenrobot.eventbus.EventBus").getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until done holds or millis pass; server answers reach the app through
     * worker threads that post to it. Returns whether done held.
     */
    public static boolean idleUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** A tap, then the main looper runs (ButterKnife takes the next tap only after that). */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text into the activity's field id. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The texts of the shown TextViews (buttons included) under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}

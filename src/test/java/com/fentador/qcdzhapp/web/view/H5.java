package com.fentador.qcdzhapp.web.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.internal.DebouncingOnClickListener;

import com.fentador.qcdzhapp.bean.Constant;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the page side of the app's WebViews (no page runs here) and makes the pictures a
 * camera or gallery would give.
 */
public final class H5 {

    private H5() {
    }

    /** The page navigates to http://app.method?method=..&k=v.. (values URL-encoded, as the page sends them). */
    public static void call(WebView web, String method, String... kv) {
        StringBuilder url = new StringBuilder("http://app.method?method=" + method);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            url.append('&').append(kv[i]).append('=').append(Uri.encode(kv[i + 1], "/"));
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url.toString());
    }

    /** The script the app last handed the page. */
    public static String js(WebView web) {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** The page's answer to the last script. */
    public static void answer(WebView web, String value) {
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
    }

    /**
     * Taps a view bound by ButterKnife. Its DebouncingOnClickListener lets one click through until
     * the main looper runs its re-enable message; Robolectric drops queued messages between
     * tests, which would leave every later click ignored, so the flag is set again first.
     */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    /**
     * One external storage for the whole run, as a device has: Constant.SDPATH is fixed when
     * first read and FileProvider keeps the roots it first built, while Robolectric gives each
     * test a new folder. Points the storage at SDPATH's folder and lets FileProvider read it again.
     */
    public static void sameStorage() {
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.SDPATH).getParentFile().toPath());
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the row with this text in the popup shown last (SelectorPop). */
    public static void choose(String text) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        find(pop.getContentView(), text).performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A w x h JPEG at path: white, with a QR code of qrText (none when null) in the middle, the
     * way the stand-in OCR reads a card.
     */
    public static File picture(File path, int w, int h, String qrText) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (qrText != null) {
            int side = Math.min(w, h) * 4 / 5;
            BitMatrix m = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, side, side);
            int x0 = (w - side) / 2, y0 = (h - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (m.get(x, y)) {
                        bitmap.setPixel(x0 + x, y0 + y, Color.BLACK);
                    }
                }
            }
        }
        return write(bitmap, path);
    }

    static File write(Bitmap bitmap, File path) throws IOException {
        path.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return path;
    }
}

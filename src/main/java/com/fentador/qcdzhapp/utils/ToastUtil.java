/*
 * Keeps one lazily made instance whose main-looper handler lets showMsg call itself again on the
 * main thread; the int overload turns a string resource into text and goes the same way, so an
 * empty resource string also shows nothing.
 */
package com.fentador.qcdzhapp.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentador.qcdzhapp.base.QcdzhApplication;

/**
 * Short toasts from anywhere; calls from a worker thread are moved to the main thread.
 */
public class ToastUtil {

    private static ToastUtil instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized ToastUtil getInstance() {
        if (instance == null) {
            instance = new ToastUtil();
        }
        return instance;
    }

    /**
     * An empty message shows nothing.
     */
    public void showMsg(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Only the main looper can show the toast, so any other thread, with or without a looper
        // of its own, is sent to the else branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(QcdzhApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
        } else {
            // The reposted call runs on the main looper, passes this check and reaches the toast.
            handler.post(() -> showMsg(msg));
        }
    }

    public void showMsg(int resId) {
        showMsg(QcdzhApplication.getInstance().getString(resId));
    }
}

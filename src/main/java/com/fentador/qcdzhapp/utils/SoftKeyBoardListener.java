package com.fentador.qcdzhapp.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the soft keyboard showing and hiding in an activity, from changes of the height of its
 * window's visible frame.
 */
public class SoftKeyBoardListener {

    /**
     * Height changes smaller than this (in dp) are not taken for the keyboard.
     */
    private static final int MIN_KEYBOARD_DP = 100;

    private final View rootView;
    private final int threshold;
    private int visibleHeight;
    private OnSoftKeyBoardChangeListener listener;

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        threshold = (int) (MIN_KEYBOARD_DP * activity.getResources().getDisplayMetrics().density);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                rootView.getWindowVisibleDisplayFrame(frame);
                int height = frame.height();
                if (visibleHeight == 0) {
                    visibleHeight = height;
                    return;
                }
                if (height == visibleHeight) {
                    return;
                }
                if (visibleHeight - height > threshold) {
                    int keyboard = visibleHeight - height;
                    visibleHeight = height;
                    if (listener != null) {
                        listener.keyBoardShow(keyboard);
                    }
                } else if (height - visibleHeight > threshold) {
                    int keyboard = height - visibleHeight;
                    visibleHeight = height;
                    if (listener != null) {
                        listener.keyBoardHide(keyboard);
                    }
                }
            }
        });
    }

    /**
     * Starts listening in the activity's window; it lasts as long as the window.
     */
    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        SoftKeyBoardListener keyBoardListener = new SoftKeyBoardListener(activity);
        keyBoardListener.listener = listener;
    }

    /**
     * The keyboard's height, in pixels, is passed to both methods.
     */
    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}

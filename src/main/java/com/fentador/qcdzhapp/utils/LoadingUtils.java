package com.fentador.qcdzhapp.utils;

import android.app.Dialog;
import android.content.Context;

import com.fentador.qcdzhapp.weigt.LoadingDialog;

/**
 * Loading dialogs.
 */
public class LoadingUtils {

    private LoadingUtils() {
    }

    /**
     * Shows a {@link LoadingDialog} with the message and returns it; the caller dismisses it. The
     * back key cancels it, a touch outside does not.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LoadingDialog dialog = new LoadingDialog(context, msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}

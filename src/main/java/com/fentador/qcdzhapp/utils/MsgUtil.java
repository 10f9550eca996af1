package com.fentador.qcdzhapp.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Message dialogs.
 */
public class MsgUtil {

    private static MsgUtil util;

    private MsgUtil() {
    }

    public static synchronized MsgUtil getInstance() {
        if (util == null) {
            util = new MsgUtil();
        }
        return util;
    }

    /**
     * Shows msg with a single 确定 button; the dialog cannot be cancelled, so pressing 确定 closes
     * it and runs callBack (if not null). context must be an Activity.
     */
    public void showDialog(Context context, String msg, final DialogCallBack callBack) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    if (callBack != null) {
                        callBack.execEvent();
                    }
                })
                .show();
    }

    /**
     * Run when the user confirms the dialog.
     */
    public interface DialogCallBack {
        void execEvent();
    }
}

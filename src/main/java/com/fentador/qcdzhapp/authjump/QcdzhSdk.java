package com.fentador.qcdzhapp.authjump;

import android.app.Application;

import com.fentador.qcdzhapp.base.QcdzhApplication;

/**
 * The entry a host app reaches the app's screens through when it carries them as an SDK.
 */
public class QcdzhSdk {

    /**
     * Whether the screens run in the app itself (true) or inside a host app, where some of them
     * close the host's page instead of going back.
     */
    public static boolean isApp = true;

    private static QcdzhSdk sdk;

    private QcdzhSdk() {
    }

    public static synchronized QcdzhSdk getInstance() {
        if (sdk == null) {
            sdk = new QcdzhSdk();
        }
        return sdk;
    }

    /**
     * The application the screens run in; its preferences carry results between the app and its
     * host (e.g. "auth" for JumpActivity).
     */
    public Application getApplication() {
        return QcdzhApplication.getInstance();
    }
}

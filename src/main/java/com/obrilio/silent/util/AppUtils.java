package com.obrilio.silent.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Build facts the silent module needs.
 */
public class AppUtils {

    /**
     * Whether the app is a debuggable build; release builds keep the capture screens out of
     * screenshots.
     */
    public static boolean isApkInDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}

package com.fentador.qcdzhapp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.fentador.qcdzhapp.base.QcdzhApplication;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The app's shared preferences and the package chores around them: the update install and the
 * uninstall of the old package.
 */
public class SystemUtil {

    /** Package name of the app's older edition. */
    private static final String OLD_PACKAGE = "com.fentador.qcdzhapp.hi";
    private static final String NEW_PACKAGE = "com.fentador.qcdzhapp";
    /** File name of the downloaded update, kept in zsgs/ by AppUtils.downLoadFile. */
    public static final String APK_NAME = "qcdzhapp.apk";

    private static SharedPreferences prefs() {
        return QcdzhApplication.getInstance().getSharedPreferences("qcdzhapp", Context.MODE_PRIVATE);
    }

    /**
     * Null when the key was never set or was cleared.
     */
    public static String getSharedString(String key) {
        return prefs().getString(key, null);
    }

    public static String getSharedString(String key, String def) {
        return prefs().getString(key, def);
    }

    /**
     * A null value clears the key, so getSharedString(key) gives null again.
     */
    public static void setSharedString(String key, String value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }

    public static boolean getSharedBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void setSharedBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getSharedInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void setSharedInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * Whether two comma lists share an item, e.g. ("1,2", "2") and ("2", "1,2") are both true.
     * Callers pass the flag list and the wanted item in either order.
     */
    public static boolean isContains(String list, String item) {
        if (list == null || item == null) {
            return false;
        }
        List<String> items = Arrays.asList(item.split(","));
        for (String s : list.split(",")) {
            if (items.contains(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the old edition of the app is installed.
     */
    public static boolean checkOld() {
        return isInstalled(OLD_PACKAGE);
    }

    /**
     * Whether the current edition of the app is installed.
     */
    public static boolean checkNew() {
        return isInstalled(NEW_PACKAGE);
    }

    private static boolean isInstalled(String packageName) {
        try {
            QcdzhApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks the system to uninstall the old edition.
     */
    public static void unInstallOld() {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + OLD_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        QcdzhApplication.getInstance().startActivity(intent);
    }

    /**
     * Hands the downloaded update (zsgs/APK_NAME on external storage) to the package installer.
     */
    public static void install() {
        Context context = QcdzhApplication.getInstance();
        File apk = new File(Environment.getExternalStorageDirectory(), "zsgs/" + APK_NAME);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.fentador.qcdzhapp.hi.fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

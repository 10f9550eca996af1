/*
 * Runs the home screen's one-off tasks: the dictionary copy, the update check and opening the
 * scanner. The update path is static and works with any Activity. checkVersion posts the installed
 * versionCode and parses the reply in a Handler callback. offerUpdate asks the user, download
 * fetches the package, and install either installs it or first sends the user to the
 * unknown-sources setting. destroy drops the activity reference, after which initDb, checkUpdate
 * and readCode must not be called.
 */
package com.fentador.qcdzhapp.main.present;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.main.service.DbService;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.fentador.qcdzhapp.main.view.ScanActivity;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen's chores: the dictionary database, the update check and the QR scan.
 */
public class MainPresent {

    /** Request code of the unknown-sources settings screen; MainActivity installs on its return. */
    public static final int INSTALL_REQUEST_CODE = 10086;

    /**
     * Set to null by destroy; the instance methods dereference it without a check.
     */
    private MainActivity view;

    public MainPresent(MainActivity view) {
        this.view = view;
    }

    /**
     * 初始化本地字典库: copies the bundled database once (DbService sets initBaseDataBase).
     */
    public void initDb() {
        // The default false means a fresh install starts the service; once DbService stores true,
        // later launches skip it.
        if (!SystemUtil.getSharedBoolean("initBaseDataBase", false)) {
            view.startService(new Intent(view, DbService.class));
        }
    }

    /**
     * 检查版本更新
     */
    public void checkUpdate() {
        // showLatest false keeps failures and the already-newest case silent, so only a real
        // update shows a dialog.
        checkVersion(view, false);
    }

    /**
     * 扫描二维码: the scanner hands the code's text to ZXingUtil itself.
     */
    public void readCode() {
        view.startActivity(new Intent(view, ScanActivity.class));
    }

    public void destroy() {
        view = null;
    }

    /**
     * Asks the server (appUpdate) for the newest version and, when it is newer than this one,
     * offers to download and install it. showLatest also tells the user when nothing is newer.
     */
    public static void checkVersion(final Activity activity, final boolean showLatest) {
        // Its versionCode is sent to the server and compared with the reply's.
        final PackageInfo info;
        try {
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The app cannot find its own package info here, so no request is made.
            return;
        }
        String url = AppUtils.getInstance().getUrl(Api.CHECK_VERSION);
        HashMap<String, String> params = new HashMap<>(2);
        params.put("type", "android");
        params.put("versionCode", String.valueOf(info.versionCode));
        // The Handler binds to the calling thread's Looper, so checkVersion must run on a thread
        // that has one, normally the main thread. The callback then runs there and can show toasts
        // and dialogs.
        AppUtils.getInstance().doVolley(url, params, new Handler(msg -> {
            String value = msg.getData().getString("value");
            LogUtil.e("版本更新：" + value);
            // Nothing is shown on a screen that is closing; the reply is only logged.
            if (activity.isFinishing()) {
                return true;
            }
            // what 1 means a reply arrived; any other value is a failure. Its "value" text, or a
            // network message when that is null, is shown only with showLatest.
            if (msg.what != 1) {
                if (showLatest) {
                    ToastUtil.getInstance().showMsg(value == null ? "网络异常，请稍后再试" : value);
                }
                return true;
            }
            try {
                JSONObject object = new JSONObject(value);
                // A missing versionCode becomes 0, which is never newer than the installed one.
                // For example, installed 12 and server 13 with a url leads to the offer, while
                // server 12 gives the already-newest toast when showLatest is set.
                int versionCode = object.optInt("versionCode", 0);
                String apkUrl = object.optString("url");
                if (object.optBoolean("success", false) && versionCode > info.versionCode
                        && !TextUtils.isEmpty(apkUrl)) {
                    // A relative address is on the app's own server.
                    if (!apkUrl.startsWith("http")) {
                        // The prefix comes from the app's own area, Config.AREA, not from an area
                        // the user picked; "https" addresses also pass the "http" test and stay
                        // unchanged.
                        apkUrl = AppUtils.getInstance().getAppserver(Config.AREA)
                                + Api.PROJECT_NAME + apkUrl;
                    }
                    offerUpdate(activity, object.optString("versionName"), object.optString("content"), apkUrl);
                } else if (showLatest) {
                    ToastUtil.getInstance().showMsg("当前已是最新版本：" + info.versionName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (showLatest) {
                    ToastUtil.getInstance().showMsg("获取版本信息失败");
                }
            }
            return true;
        }));
    }

    private static void offerUpdate(final Activity activity, String versionName, String content, final String apkUrl) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + versionName)
                .setMessage(TextUtils.isEmpty(content) ? "是否马上更新？" : content.replace("\\n", "\n"))
                .setPositiveButton("马上更新", (dialog, which) -> {
                    dialog.cancel();
                    download(activity, apkUrl);
                })
                .setNegativeButton("暂不更新", (dialog, which) -> dialog.cancel())
                .create().show();
    }

    /**
     * Downloads the update into zsgs/SystemUtil.APK_NAME, then installs it.
     */
    private static void download(final Activity activity, String apkUrl) {
        final LoadingDialog dialog = new LoadingDialog(activity, "新版本下载中");
        dialog.show();
        AppUtils.getInstance().downLoadFile(SystemUtil.APK_NAME, apkUrl, new Handler(msg -> {
            // what 0 means done and 1 means progress, which is only logged while the dialog stays
            // open; any other value closes the dialog and shows the "value" text.
            switch (msg.what) {
                case 0: //下载完成
                    dialog.cancel();
                    install(activity);
                    break;
                case 1: //进度
                    LogUtil.e("下载进度：" + msg.getData().getString("progress"));
                    break;
                default:
                    dialog.cancel();
                    ToastUtil.getInstance().showMsg(msg.getData().getString("value"));
                    break;
            }
            return true;
        }));
    }

    /**
     * From Android 8 on, installing needs the user's leave for this app; the settings screen asks
     * for it and its result (INSTALL_REQUEST_CODE) starts the install.
     */
    private static void install(final Activity activity) {
        // From API 26 on, the install waits until the user has allowed this app to install
        // packages; below that, or once it is allowed, it installs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !activity.getPackageManager().canRequestPackageInstalls()) {
            new AlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage("安装新版本需要允许本应用安装未知来源应用，请在设置中开启")
                    .setPositiveButton("去设置", (dialog, which) -> {
                        dialog.cancel();
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:" + activity.getPackageName()));
                        // This method does not install after the settings screen returns; the
                        // activity's result handling for INSTALL_REQUEST_CODE has to do it.
                        activity.startActivityForResult(intent, INSTALL_REQUEST_CODE);
                    })
                    .setNegativeButton("取消", (dialog, which) -> dialog.cancel())
                    .create().show();
        } else {
            SystemUtil.install();
        }
    }
}

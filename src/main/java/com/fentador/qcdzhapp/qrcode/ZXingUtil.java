/*
 * Routes a scanned QR string to the screen or action that handles it. init tests the text for
 * keywords in a fixed order, and the first match wins. A match either starts an activity with
 * fields parsed from the text, runs a scan-login request, is ignored, or shows a toast. The single
 * instance and its context live in static fields, so getUtil must come before init, and release
 * clears both. startToActivity and sendMessageToClient both dismiss the loading dialog and finish
 * the host, which is cast to Activity.
 */
package com.fentador.qcdzhapp.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.certification.view.PoliceCertActivity2;
import com.fentador.qcdzhapp.certification.view.TencentCertActivity;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.enums.CertType;
import com.fentador.qcdzhapp.login.dao.LoginModel;
import com.fentador.qcdzhapp.silentlive.view.SilentLiveStartActivity;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.web.view.IDCardUploadActivity;
import com.fentador.qcdzhapp.web.view.WebViewActivity;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.HashMap;

public class ZXingUtil {

    /**
     * Shared instance; it stays set until release nulls it.
     */
    private static ZXingUtil util = null;
    /**
     * Captured only when the instance is first created, so later getUtil calls keep the first
     * context until release. It is cast to Activity when finishing, so it must be an Activity.
     */
    private static Context mContext = null;
    /**
     * Shown at the start of init and dismissed by closeDialog before any navigation or message.
     */
    private LoadingDialog dialog;

    private ZXingUtil() {

    }

    /**
     * Lazily creates the instance under the class lock; the context argument is ignored while an
     * instance already exists.
     */
    public synchronized static ZXingUtil getUtil(Context context) {
        if (util == null) {
            util = new ZXingUtil();
            mContext = context;
        }
        return util;
    }

    public void init(String url) {
        // The dialog is only created when a context exists; the branches below still use mContext.
        if (mContext != null) {
            dialog = new LoadingDialog(mContext, "处理中");
            dialog.show();
        }

        // Any http or https link without paperNumber or pId opens as a web page.
        if ((url.contains("http://") || url.contains("https://")) && !url.contains("paperNumber") && !url.contains("pId")) {//直接访问一个链接
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("url", url);
            startToActivity(intent);
        } else if (url.contains("flag") && url.contains("upLoadIDCard")) {//上传身份证
            // Values are read by key from the map that AppUtils builds from the text; a missing
            // key yields a null extra.
            HashMap<String, String> dataMap = AppUtils.getInstance().contentToMap(url);
            String areaCode = dataMap.get("areaCode");
            String zzlx = dataMap.get("zzlx");
            String uuid = dataMap.get("uuid");
            String busiId = dataMap.get("busiId");
            Intent intent = new Intent(mContext, IDCardUploadActivity.class);
            intent.putExtra("zzlx", zzlx);
            intent.putExtra("areaCode", areaCode);
            intent.putExtra("busiId", busiId);
            intent.putExtra("uuid", uuid);
            startToActivity(intent);
        } else if (url.contains("paperNumber") && !url.contains("flag")) {//申请证书
            HashMap<String, String> dataMap = AppUtils.getInstance().contentToMap(url);
            String applyType = dataMap.get("applyType");
            String areaCode = dataMap.get("area");
            String userName = dataMap.get("name");
            String certNo = dataMap.get("paperNumber");
            String phone = dataMap.get("phone");

            // Name and paperNumber are required; phone may stay null and is passed on as is.
            if (userName == null || certNo == null) {
                sendMessageToClient("证书申请内容缺失");
                return;
            }
            // A missing area falls back to the app's configured default.
            if (areaCode == null) {
                areaCode = Config.AREA;
            }
            Intent intent = new Intent(mContext, ApplyCertActivity.class);
            // Missing applyType, "1", or the literal texts "null" or "undefined" in any case map
            // to XINAN_CERT, and "2" maps to BJCA_CERT. Any other value, such as "3", is rejected
            // with a toast.
            if (applyType == null || "1".equalsIgnoreCase(applyType) || "null".equalsIgnoreCase(applyType) || "undefined".equalsIgnoreCase(applyType)) {
                intent.putExtra("applyType", CertType.XINAN_CERT);
            } else if ("2".equalsIgnoreCase(applyType)) {
                intent.putExtra("applyType", CertType.BJCA_CERT);
            } else {
                sendMessageToClient("申请证书失败：未知的证书类型");
                return;
            }
            intent.putExtra("name", userName);
            intent.putExtra("cerNo", certNo);
            intent.putExtra("phone", phone);
            intent.putExtra("areaCode", areaCode);
            startToActivity(intent);
        } else if ((url.contains("data") && url.contains("signcerno") && url.contains("areaCode")) ||
                (url.contains("businessNo") && url.contains("certId")) ||
                url.contains("smca") || url.contains("sxqm")) {
            // no action for these codes
        } else if (url.contains("uId") && url.contains("pId") && url.contains("bu")) {
            // The map is parsed before the login check, and nothing is sent when the user is
            // logged out.
            HashMap<String, String> dataMap = AppUtils.getInstance().contentToMap(url);
            // only a logged-in user confirms a QR login, as in SjMainActivity
            if (!SystemUtil.getSharedBoolean("isLogin", false)) {
                sendMessageToClient("请先登录");
                return;
            }
            // Both outcomes show the server's message through sendMessageToClient, so the dialog
            // closes and the host finishes either way.
            new LoginModel().smLogin(dataMap, new MessageCallback<String, String>() {
                @Override
                public void success(String msg) {
                    sendMessageToClient(msg);
                }

                @Override
                public void fail(String msg) {
                    sendMessageToClient(msg);
                }
            });
        } else if (url.contains("paperNumber") && url.contains("flag")) {//实名认证
            // Real-name certification: the flag value chooses the verification screen.
            goToCertReal(url);
        } else {
            // Text that matches no branch is reported, and the host is finished.
            sendMessageToClient("未知业务类型");
        }
    }

    /**
     * Reads the same fields for every flag. Only the saic branch fills defaults; the other
     * branches pass area through as parsed, possibly null.
     */
    private void goToCertReal(String url) {
        HashMap<String, String> dataMap = AppUtils.getInstance().contentToMap(url);

        String name = dataMap.get("name");
        String certNo = dataMap.get("paperNumber");
        String phone = dataMap.get("phone");
        String areaCode = dataMap.get("area");
        String data = dataMap.get("data");

        // Lower-casing makes the flag match regardless of case, so "SAIC" and "saic" both select
        // the silent-live branch.
        String flag = dataMap.get("flag").toLowerCase();

        switch (flag) {
            case "saic"://静默活体
                String effDate = dataMap.get("effDate");
                String expDate = dataMap.get("expDate");

                // Missing dates become empty strings rather than null extras.
                if (areaCode == null) areaCode = Config.AREA;
                if (effDate == null) effDate = "";
                if (expDate == null) expDate = "";

                Intent silentIntent = new Intent(mContext, SilentLiveStartActivity.class);
                silentIntent.putExtra("userName", name);
                silentIntent.putExtra("idCardNumber", certNo);
                silentIntent.putExtra("effDate", effDate);
                silentIntent.putExtra("expDate", expDate);
                silentIntent.putExtra("areaCode", areaCode);
                silentIntent.putExtra("phone", phone);
                silentIntent.putExtra("data", data);
                startToActivity(silentIntent);
                break;
            case "gajgrz"://公安认证
                Intent intent = new Intent(mContext, PoliceCertActivity2.class);
                intent.putExtra("userName", name);
                intent.putExtra("idCardNumber", certNo);
                intent.putExtra("phone", phone);
                intent.putExtra("areaCode", areaCode);
                intent.putExtra("data", data);
                // Marks this certification as started from a QR code, unlike the saic branch,
                // which sends no such extra.
                intent.putExtra("certifyFlag", "qrCode");
                startToActivity(intent);
                break;
            case "txhy"://腾讯活体
                Intent tencentIntent = new Intent(mContext, TencentCertActivity.class);
                tencentIntent.putExtra("userName", name);
                tencentIntent.putExtra("idCardNumber", certNo);
                tencentIntent.putExtra("phone", phone);
                tencentIntent.putExtra("areaCode", areaCode);
                tencentIntent.putExtra("data", data);
                tencentIntent.putExtra("certifyFlag", "qrCode");
                startToActivity(tencentIntent);
                break;
            // Unrecognised flags finish the host with the same message as an unknown business
            // type.
            default:
                sendMessageToClient("未知业务类型");
                break;
        }
    }

    /**
     * The dialog is closed before leaving, and the scanning activity finishes so it is not left
     * beneath the new screen.
     */
    private void startToActivity(Intent intent) {
        closeDialog();
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Used for both errors and results: it closes the dialog, shows the toast, then finishes the
     * host.
     */
    private void sendMessageToClient(String msg) {
        closeDialog();
        ToastUtil.getInstance().showMsg(msg);
        ((Activity) mContext).finish();
    }

    /**
     * Closes the dialog while its context is still held, then drops both statics, so the next
     * getUtil builds a fresh instance with the new context.
     */
    public void release() {
        closeDialog();
        if (mContext != null) {
            mContext = null;
        }
        util = null;
    }
}

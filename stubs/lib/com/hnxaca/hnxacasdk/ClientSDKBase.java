/* Stand-in for the XinAn CA mobile signing SDK (com.hnxaca.hnxacasdk), which no registry serves: only the members this app calls. */
package com.hnxaca.hnxacasdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.akai.cert.util.ReadCert;
import com.hnxaca.hnxacasdk.bean.UserCertInfo;
import com.hnxaca.hnxacasdk.enums.SoftKeySuppliers;
import com.hnxaca.hnxacasdk.interfaces.ClientCertApplyCallback;
import com.hnxaca.hnxacasdk.interfaces.ClientCertOperateCallback;
import com.hnxaca.hnxacasdk.interfaces.ClientCertSignCallback;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.AEADBadTagException;

/**
 * One user's soft key: applies for, looks up, freezes and deletes the certificate kept on the
 * device for its user key, and signs with it. The work runs on the instance's own thread; every
 * answer comes on the main thread. "Page" methods ask for the PIN in a dialog of their own, so
 * the instance must be made with an Activity. Result codes: "0" success, "3001" bad argument,
 * "3002" PIN not 6 digits, "3003" wrong PIN, "3004" cancelled by the user, "3014" no certificate,
 * "3015" certificate frozen, "3016" certificate expired, "3020" instance released, "3099" failure
 * of the key store.
 */
public class ClientSDKBase {

    /** getCertNoPage's certificate type of the signing certificate, the only one a soft key has. */
    private static final int CERT_TYPE_SIGN = 2;

    private final Context context;
    private final SoftKeyStore store;
    private final boolean keysGiven;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(work -> {
        Thread thread = new Thread(work, "hnxaca-sdk");
        thread.setDaemon(true);
        return thread;
    });
    private boolean showLoading = true;
    private ProgressDialog loading;
    private volatile boolean released;

    ClientSDKBase(Context context, String appKey, String userKey, SoftKeySuppliers supplier) {
        this.context = context;
        this.keysGiven = !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(userKey) && supplier != null;
        this.store = new SoftKeyStore(context, appKey, userKey);
    }

    /** Whether a loading dialog is shown while the SDK works (the default). */
    public void isShowLoadingPage(boolean show) {
        showLoading = show;
    }

    /**
     * The certificate of this user key; result is the Base64 certificate.
     *
     * @param certType 2, the signing certificate
     */
    public void getCertNoPage(String eventId, int certType, ClientCertOperateCallback callback) {
        final String name = "getCertNoPage";
        if (refused(callback, name, eventId)) {
            return;
        }
        if (certType != CERT_TYPE_SIGN) {
            operate(callback, name, eventId, "3001", "不支持的证书类型：" + certType, "", true);
            return;
        }
        run(() -> {
            SoftKeyStore.Entry entry = store.load();
            String[] problem = problem(entry);
            if (problem != null) {
                operate(callback, name, eventId, problem[0], problem[1], "", false);
            } else {
                operate(callback, name, eventId, "0", "获取证书成功", entry.cert, false);
            }
        }, () -> operate(callback, name, eventId, "3099", "读取证书失败", "", false));
    }

    /** One item of a certificate (items as ReadCert numbers them; 15 is the holder's name). */
    public String getCertInfo(String b64Cert, int item) {
        return ReadCert.getCertInfo(b64Cert, item);
    }

    /** Signs the UTF-8 bytes of data after asking for the PIN. */
    public void signDataWithPage(String eventId, String data, ClientCertSignCallback callback) {
        signWithPage("signDataWithPage", eventId, data == null ? null : data.getBytes(StandardCharsets.UTF_8), callback);
    }

    /** Signs data after asking for the PIN. */
    public void signDataWithPageByte(String eventId, byte[] data, ClientCertSignCallback callback) {
        signWithPage("signDataWithPageByte", eventId, data, callback);
    }

    /** Signs the UTF-8 bytes of data with the PIN given; eventId (a serial) is echoed back. */
    public void signDataNoPage(String pin, String eventId, String data, ClientCertSignCallback callback) {
        sign("signDataNoPage", pin, eventId, data == null ? null : data.getBytes(StandardCharsets.UTF_8), callback);
    }

    /** Signs data with the PIN given. */
    public void signDataNoPageByte(String pin, String eventId, byte[] data, ClientCertSignCallback callback) {
        sign("signDataNoPageByte", pin, eventId, data, callback);
    }

    /** Makes a key pair and certificate for the holder, its key protected by pin. */
    public void applyCertNoPage(String pin, UserCertInfo info, ClientCertApplyCallback callback) {
        if (released) {
            post(() -> callback.resultCallback("", "3020", "SDK实例已释放", ""), true);
            return;
        }
        if (!keysGiven || info == null || TextUtils.isEmpty(info.getUserName()) || TextUtils.isEmpty(info.getCardNum())) {
            post(() -> callback.resultCallback("", "3001", "用户信息不完整", ""), true);
            return;
        }
        if (!validPin(pin)) {
            post(() -> callback.resultCallback("", "3002", "PIN码须为6位数字", ""), true);
            return;
        }
        run(() -> {
            SoftKeyStore.Entry entry = store.issue(info, pin);
            post(() -> callback.resultCallback(entry.serial, "0", "证书申请成功", entry.cert), false);
        }, () -> post(() -> callback.resultCallback("", "3099", "证书申请失败", ""), false));
    }

    /** Asks the user to set a PIN (twice), then applies as applyCertNoPage. */
    public void applyCertWithSetPinPage(UserCertInfo info, ClientCertApplyCallback callback) {
        if (!(context instanceof Activity)) {
            post(() -> callback.resultCallback("", "3001", "无法显示设置PIN码页面", ""), true);
            return;
        }
        mainHandler.post(() -> askPin("设置证书PIN码", true, new PinListener() {
            @Override
            public void onPin(String pin) {
                applyCertNoPage(pin, info, callback);
            }

            @Override
            public void onFail(String code, String desc) {
                callback.resultCallback("", code, desc, "");
            }
        }));
    }

    /** The serial of the holder's latest certificate, as JSON {"sign_sn": serial} ("" for none). */
    public void getLastCertSN(String eventId, UserCertInfo info, ClientCertOperateCallback callback) {
        forHolder("getLastCertSN", eventId, info, callback, "获取成功", "获取证书编号失败",
                () -> "{\"sign_sn\":\"" + store.lastSerial(info.getCardNum()) + "\"}");
    }

    /**
     * Freezes every certificate of the holder's ID number under this app key, whatever its user
     * key; result is JSON {"frozen": count}.
     */
    public void frozenInAllCertKey(String eventId, UserCertInfo info, ClientCertOperateCallback callback) {
        forHolder("frozenInAllCertKey", eventId, info, callback, "冻结成功", "冻结证书失败",
                () -> "{\"frozen\":" + store.freezeAll(info.getCardNum()) + "}");
    }

    /** Removes this user key's certificate and key. */
    public void deleteAllCert(ClientCertOperateCallback callback) {
        final String name = "deleteAllCert";
        if (refused(callback, name, "")) {
            return;
        }
        run(() -> {
            if (store.deleteAll()) {
                operate(callback, name, "", "0", "证书已删除", "", false);
            } else {
                operate(callback, name, "", "3099", "删除证书失败", "", false);
            }
        }, () -> operate(callback, name, "", "3099", "删除证书失败", "", false));
    }

    /**
     * Ends the instance: work still under way answers no more, and later calls answer "3020".
     */
    public void release() {
        released = true;
        worker.shutdownNow();
        mainHandler.post(this::hideLoading);
    }

    private void signWithPage(String name, String eventId, byte[] data, ClientCertSignCallback callback) {
        if (released) {
            signed(callback, name, eventId, "3020", "SDK实例已释放", "", true);
            return;
        }
        if (!(context instanceof Activity)) {
            signed(callback, name, eventId, "3001", "无法显示PIN码页面", "", true);
            return;
        }
        if (data == null || data.length == 0) {
            signed(callback, name, eventId, "3001", "签名原文为空", "", true);
            return;
        }
        mainHandler.post(() -> askPin("请输入证书PIN码", false, new PinListener() {
            @Override
            public void onPin(String pin) {
                sign(name, pin, eventId, data, callback);
            }

            @Override
            public void onFail(String code, String desc) {
                callback.resultCallback(name, eventId, code, desc, "", "", "");
            }
        }));
    }

    private void sign(String name, String pin, String eventId, byte[] data, ClientCertSignCallback callback) {
        if (released) {
            signed(callback, name, eventId, "3020", "SDK实例已释放", "", true);
            return;
        }
        if (!keysGiven || data == null || data.length == 0) {
            signed(callback, name, eventId, "3001", "签名原文为空", "", true);
            return;
        }
        if (!validPin(pin)) {
            signed(callback, name, eventId, "3002", "PIN码须为6位数字", "", true);
            return;
        }
        run(() -> {
            SoftKeyStore.Entry entry = store.load();
            String[] problem = problem(entry);
            if (problem != null) {
                signed(callback, name, eventId, problem[0], problem[1], "", false);
                return;
            }
            PrivateKey key;
            try {
                key = store.privateKey(entry, pin);
            } catch (AEADBadTagException e) {
                signed(callback, name, eventId, "3003", "PIN码错误", "", false);
                return;
            }
            String value = SoftKeyStore.sign(key, data);
            post(() -> callback.resultCallback(name, eventId, "0", "签名成功", SoftKeyStore.SIGN_ALG, value, entry.cert), false);
        }, () -> signed(callback, name, eventId, "3099", "签名失败", "", false));
    }

    /** Code and text of why an entry cannot be used, null when it can. */
    private String[] problem(SoftKeyStore.Entry entry) {
        if (entry == null) {
            return new String[]{"3014", "本地无证书"};
        }
        if (entry.frozen) {
            return new String[]{"3015", "证书已冻结"};
        }
        if (SoftKeyStore.expired(entry)) {
            return new String[]{"3016", "证书已过期"};
        }
        return null;
    }

    /** An operation on the holder's ID number whose work answers the result text. */
    private void forHolder(String name, String eventId, UserCertInfo info, ClientCertOperateCallback callback,
                           String success, String failure, Result work) {
        if (refused(callback, name, eventId)) {
            return;
        }
        if (info == null || TextUtils.isEmpty(info.getCardNum())) {
            operate(callback, name, eventId, "3001", "证件号码为空", "", true);
            return;
        }
        run(() -> {
            String result = work.get();
            operate(callback, name, eventId, "0", success, result, false);
        }, () -> operate(callback, name, eventId, "3099", failure, "", false));
    }

    private boolean refused(ClientCertOperateCallback callback, String name, String eventId) {
        if (released) {
            operate(callback, name, eventId, "3020", "SDK实例已释放", "", true);
            return true;
        }
        if (!keysGiven) {
            operate(callback, name, eventId, "3001", "appKey或用户标识为空", "", true);
            return true;
        }
        return false;
    }

    private static boolean validPin(String pin) {
        return pin != null && pin.matches("\\d{6}");
    }

    private void operate(ClientCertOperateCallback callback, String name, String eventId, String code, String desc,
                         String result, boolean always) {
        post(() -> callback.resultCallback(name, eventId, code, desc, result), always);
    }

    private void signed(ClientCertSignCallback callback, String name, String eventId, String code, String desc,
                        String value, boolean always) {
        post(() -> callback.resultCallback(name, eventId, code, desc, "", value, ""), always);
    }

    /** Work on the instance's thread behind the loading dialog; failure answers through onError. */
    private void run(Work work, Runnable onError) {
        if (showLoading && context instanceof Activity) {
            mainHandler.post(this::showLoading);
        }
        worker.execute(() -> {
            try {
                work.run();
            } catch (Exception e) {
                onError.run();
            }
        });
    }

    /**
     * Answers on the main thread after hiding the loading dialog; an answer of work begun before
     * release is dropped unless always.
     */
    private void post(Runnable answer, boolean always) {
        mainHandler.post(() -> {
            hideLoading();
            if (always || !released) {
                answer.run();
            }
        });
    }

    private void showLoading() {
        Activity activity = (Activity) context;
        if (loading == null && !released && !activity.isFinishing()) {
            loading = new ProgressDialog(activity);
            loading.setMessage("处理中...");
            loading.setCancelable(false);
            loading.show();
        }
    }

    private void hideLoading() {
        if (loading != null) {
            if (loading.isShowing()) {
                loading.dismiss();
            }
            loading = null;
        }
    }

    /** The SDK's own PIN page: one field, or two that must match when setting the PIN. */
    private void askPin(String title, boolean twice, PinListener listener) {
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            listener.onFail("3004", "用户取消");
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding / 2, padding, 0);
        EditText first = pinField(activity, "6位数字PIN码");
        layout.addView(first);
        EditText second = twice ? pinField(activity, "再次输入PIN码") : null;
        if (second != null) {
            layout.addView(second);
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    String pin = first.getText().toString();
                    if (second != null && !pin.equals(second.getText().toString())) {
                        listener.onFail("3002", "两次输入的PIN码不一致");
                    } else if (!validPin(pin)) {
                        listener.onFail("3002", "PIN码须为6位数字");
                    } else {
                        listener.onPin(pin);
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> listener.onFail("3004", "用户取消"))
                .show();
    }

    private static EditText pinField(Activity activity, String hint) {
        EditText field = new EditText(activity);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        return field;
    }

    private interface PinListener {
        void onPin(String pin);

        void onFail(String code, String desc);
    }

    private interface Work {
        void run() throws Exception;
    }

    private interface Result {
        String get() throws Exception;
    }
}

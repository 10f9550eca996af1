package com.fentador.qcdzhapp.pdfsign.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the signing tests share: the area config and a login as the app makes them, and the
 * user's hands on dialogs, PIN pages and the signature pad.
 */
public final class SignSteps {

    private SignSteps() {
    }

    /** Loads the area config as the app does at start; the phone-state permission is granted. */
    public static void startApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        boolean[] done = {false};
        CommonUtil.getInstance().initConfig(new MessageCallback<Integer, String>() {
            @Override
            public void success(Integer type) {
                done[0] = true;
            }

            @Override
            public void fail(String msg) {
            }
        });
        assertTrue(Host.idleUntil(() -> done[0], 5000));
    }

    /** Logs the user in by password and SMS code, keeping the token as the login screen does. */
    public static void login(StandInServer server, String user, String password) throws Exception {
        post(server, "fsdx", "username=" + user + "&password=" + password);
        JSONObject reply = post(server, "yhdl", "username=" + user + "&password=" + password
                + "&phoneCode=" + server.lastSmsCode(user));
        SystemUtil.setSharedString("token", reply.getString("token"));
    }

    /** Saves the real-name record a passed liveness check saves (CommonUtil.saveRealCert). */
    public static void realNameChecked(StandInServer server, String name, String cerNo, String phone) throws Exception {
        post(server, "smrzbc", "areaCode=460000&paper=10&data=&authType=7&name=" + name
                + "&paperNumber=" + cerNo + "&phone=" + phone);
    }

    /** The body of a GET of url, as text. */
    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toString("UTF-8");
        }
    }

    private static JSONObject post(StandInServer server, String method, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + Api.PROJECT_NAME
                + "/wechat/index.action?method=" + method).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return new JSONObject(b.toString("UTF-8"));
        }
    }

    /** The first view under root, breadth first, that passes test; null when none does. */
    public static View find(View root, Predicate<View> test) {
        List<View> queue = new ArrayList<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View v = queue.remove(0);
            if (test.test(v)) {
                return v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    queue.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }

    /** The view under root whose text holds text. */
    public static View text(View root, String text) {
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
    }

    /** Whether the latest dialog is shown and holds text. */
    public static boolean shown(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && text(d.getWindow().getDecorView(), text) != null;
    }

    /** Waits for a shown dialog holding text, and answers it. */
    public static Dialog dialogWith(String text) {
        assertTrue("no dialog with " + text, Host.idleUntil(() -> shown(text), 10000));
        return ShadowDialog.getLatestDialog();
    }

    /** Picks way in the sign-way picker. */
    public static void chooseWay(String way) {
        AlertDialog d = (AlertDialog) dialogWith(way);
        ListView list = d.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (way.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /** Types the PIN into the XinAn SDK's PIN page and confirms it. */
    public static void enterPin(String pin) {
        Dialog d = dialogWith("请输入证书PIN码");
        ((EditText) find(d.getWindow().getDecorView(), v -> v instanceof EditText)).setText(pin);
        ((AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    /** Applies for a certificate in the item_apply_cer dialog with the PIN typed twice. */
    public static void applyCert(String pin1, String pin2) {
        Dialog d = dialogWith("申请证书");
        ((EditText) d.findViewById(R.id.et_pin1)).setText(pin1);
        ((EditText) d.findViewById(R.id.et_pin2)).setText(pin2);
        d.findViewById(R.id.btn_submit).performClick();
    }

    /** Types the code the server sent to phone into the SMS code dialog and confirms it. */
    public static void enterSmsCode(StandInServer server, String phone) {
        Dialog d = dialogWith("请输入短信验证码");
        ((EditText) d.findViewById(R.id.et_num)).setText(server.lastSmsCode(phone));
        d.findViewById(R.id.btn_submit).performClick();
    }

    /** Writes a stroke on the pad with a finger. */
    public static void draw(SignPadView pad) {
        pad.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 800, 400);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 220, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 500, 150, 0));
    }
}

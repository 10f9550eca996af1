/*
 * Collects a user name and a password typed twice, checks them on the device, then asks
 * CommonUtil.checkName whether the name can be used. Only when that check succeeds does it post
 * the registration to Api.REGISTER, together with the name, ID number, phone and SMS code carried
 * in the launching intent. One LoadingDialog stays up from the name check until that check fails
 * or the registration reply arrives, and closeDialog takes it down on each of those paths. A
 * successful reply opens LoginActivity and finishes this screen; any other outcome shows a toast
 * and leaves the form as it was, ready for another submit.
 */
package com.fentador.qcdzhapp.regist.view;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.login.view.LoginActivity;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last step of registering, after the real-name check: a user name and password (yhzc).
 * Extras "phone", "name", "cerNo" and "code" (the checked SMS code) come from RegisterActivity.
 */
public class RegisterUserNameActivity extends BaseActivity {

    private EditText etUsername;
    private EditText etPassword;
    private EditText etPassword2;
    /**
     * Created on each submit and held here so that both the name-check callback and the
     * registration handler can close it.
     */
    private LoadingDialog dialog;

    @Override
    protected int setViewId() {
        return R.layout.activity_register_username;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("设置用户名");
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        etPassword2 = findViewById(R.id.et_password2);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
    }

    /**
     * The checks run in order and stop at the first failure: name format, then password format,
     * then that the second password matches. Both passwords are trimmed, so leading and trailing
     * spaces are dropped before the format check and before the comparison.
     */
    private void submit() {
        final String username = etUsername.getText().toString().trim();
        final String password = etPassword.getText().toString().trim();
        if (!BaseUtil.getInstance().isUserName(username)) {
            ToastUtil.getInstance().showMsg("用户名须为2-16位字母或数字，或2-8个汉字");
            return;
        }
        if (!BaseUtil.getInstance().isPassword(password)) {
            ToastUtil.getInstance().showMsg("密码须为6-16位字母或数字");
            return;
        }
        if (!password.equals(etPassword2.getText().toString().trim())) {
            ToastUtil.getInstance().showMsg("两次输入的密码不一致");
            return;
        }
        // Shown before the name check and left up through register, because checkName's success
        // hands straight on to register without closing it.
        dialog = new LoadingDialog(this, "提交注册中");
        dialog.show();
        CommonUtil.getInstance().checkName(username, new MessageCallback<String, String>() {
            @Override
            public void success(String s) {
                // Registration is sent only after the server accepts the name, and the dialog is
                // still showing at this point.
                register(username, password);
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                ToastUtil.getInstance().showMsg(msg);
            }
        });
    }

    /**
     * Builds the form from the typed credentials plus the intent extras; a missing extra goes into
     * the map as a null value.
     */
    private void register(String username, String password) {
        Intent intent = getIntent();
        HashMap<String, String> params = new HashMap<>(8);
        params.put("username", username);
        params.put("password", password);
        params.put("agentName", intent.getStringExtra("name"));
        String cerNo = intent.getStringExtra("cerNo");
        // The ID number is upper-cased, so a lowercase letter such as x is sent as X; a missing
        // extra stays null instead of throwing.
        params.put("agentCerNo", cerNo == null ? null : cerNo.toUpperCase());
        params.put("phone", intent.getStringExtra("phone"));
        params.put("email", "");
        params.put("phoneCode", intent.getStringExtra("code"));
        // the code was checked before the real-name step
        params.put("nocheckMsg", "1");
        AppUtils.getInstance().doVolley(AppUtils.getInstance().getUrl(Api.REGISTER), params, new Handler(msg -> {
            closeDialog();
            String value = msg.getData().getString("value");
            LogUtil.e("注册返回值：" + value);
            // A what of 1 means a reply arrived. Any other what carries an error text in value, or
            // no text at all, in which case the generic network message is shown.
            if (msg.what != 1) {
                ToastUtil.getInstance().showMsg(value == null ? "网络异常，请稍后再试" : value);
                return true;
            }
            try {
                JSONObject object = new JSONObject(value);
                // Only an explicit success of true counts; a missing field defaults to false and
                // shows the server's msg, or 注册失败 if msg is absent.
                if (object.optBoolean("success", false)) {
                    ToastUtil.getInstance().showMsg("注册成功，请登录");
                    Intent login = new Intent(this, LoginActivity.class);
                    // If a LoginActivity is already in the task, CLEAR_TOP finishes the screens
                    // above it, so back does not return to this form.
                    login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(login);
                    finish();
                } else {
                    ToastUtil.getInstance().showMsg(object.optString("msg", "注册失败"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.getInstance().showMsg("数据异常");
            }
            return true;
        }));
    }

    /**
     * Checks isShowing so it can run on every reply path, even when the dialog was never created
     * or is already gone.
     */
    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }
}

/*
 * Sends the SMS code for a phone or ID number through LoginModelHeNan.sendMsg and logs in with
 * LoginModelHeNan.login. The answer to sendMsg sets loginType and loginName, which login then
 * uses, so login will not run before a code has been sent. A loading dialog covers each request,
 * and a successful login ends through LoginActivity.finishLogin.
 */
package com.fentador.qcdzhapp.login.view;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.login.dao.LoginModelHeNan;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.CustomButton;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

/**
 * Login without a user name: phone or ID number plus SMS code. When several users share the
 * number, the user picks one and the code is sent for that user name. Extras as LoginActivity.
 */
public class LoginNoUsernameActivity extends BaseActivity {

    /** What the SMS was sent for: "1" the phone or ID number typed, "2" a chosen user name. */
    private static final String BY_NUMBER = "1";
    private static final String BY_USERNAME = "2";

    private EditText etAccount;
    private EditText etCode;
    private CustomButton btnMsg;
    private LoadingDialog dialog;
    /**
     * Set only by a send answer. While loginName is null, no code has been sent yet.
     */
    private String loginType;
    private String loginName;

    @Override
    protected int setViewId() {
        return R.layout.activity_login_no_username;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("用户登录");
        etAccount = findViewById(R.id.et_account);
        etCode = findViewById(R.id.et_code);
        btnMsg = findViewById(R.id.btn_msg);
        btnMsg.setOnClickListener(v -> sendMessage());
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    private void sendMessage() {
        final String account = etAccount.getText().toString().trim();
        // Either format is accepted, and the trimmed value is sent unchanged.
        if (!BaseUtil.getInstance().isPhone(account) && !BaseUtil.getInstance().isIdCard(account)) {
            ToastUtil.getInstance().showMsg("请输入正确的手机号或身份证号");
            return;
        }
        showDialog("短信发送中");
        LoginModelHeNan.sendMsg(this, BY_NUMBER, account, new MessageCallback<String, String>() {
            @Override
            public void success(String s) {
                closeDialog();
                if ("请选择登录用户".equals(s)) {
                    // the user list is shown; the pick sends the code again for the user name
                    ToastUtil.getInstance().showMsg(s);
                    return;
                }
                // This text means the code went to the typed number. Any other success text is
                // taken as the user name the code was sent for: an answer "abc" leads to login as
                // "abc" with type "2".
                if ("短信发送成功".equals(s)) {
                    loginType = BY_NUMBER;
                    loginName = account;
                } else {
                    loginType = BY_USERNAME;
                    loginName = s;
                }
                // The countdown starts only after a successful send.
                btnMsg.startCountDown();
                ToastUtil.getInstance().showMsg("短信发送成功");
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                ToastUtil.getInstance().showMsg(msg);
            }
        });
    }

    private void login() {
        String code = etCode.getText().toString().trim();
        if (loginName == null) {
            ToastUtil.getInstance().showMsg("请先获取验证码");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.getInstance().showMsg("验证码不能为空");
            return;
        }
        showDialog("登录中");
        LoginModelHeNan.login(loginType, loginName, code, new MessageCallback<String, String>() {
            @Override
            public void success(String s) {
                closeDialog();
                ToastUtil.getInstance().showMsg("登录成功");
                // Reads this activity's own intent, so the "web" and "busiType" extras work the
                // same as in LoginActivity.
                LoginActivity.finishLogin(LoginNoUsernameActivity.this);
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                ToastUtil.getInstance().showMsg(TextUtils.isEmpty(msg) ? "登录失败" : msg);
            }
        });
    }

    private void showDialog(String text) {
        dialog = new LoadingDialog(this, text);
        dialog.show();
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog left open by a request still running when the screen closes.
        closeDialog();
        super.onDestroy();
    }
}

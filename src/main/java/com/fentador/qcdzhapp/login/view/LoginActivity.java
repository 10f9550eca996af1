package com.fentador.qcdzhapp.login.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.login.dao.LoginPresenter;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.CustomButton;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Login with area, user name, password and SMS code. Extras: "busiType", the business to open
 * after login, and "web" when a web page asked for the login.
 */
public class LoginActivity extends BaseActivity {

    private TextView tvArea;
    private EditText etUsername;
    private EditText etPassword;
    private EditText etCode;
    private CustomButton btnMsg;
    private LoginPresenter presenter;
    private LoadingDialog dialog;
    /** "areaCode|name" rows of R.array.area_list. */
    private List<String> areas;
    private String areaCode;

    @Override
    protected int setViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        presenter = new LoginPresenter(this);
        ((TextView) findViewById(R.id.tv_title)).setText("用户登录");
        tvArea = findViewById(R.id.tv_area);
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        etCode = findViewById(R.id.et_code);
        btnMsg = findViewById(R.id.btn_msg);
        areas = presenter.getAddressList(this);
        for (String area : areas) {
            if (area.startsWith(Config.AREA + "|")) {
                selectArea(area);
            }
        }
        loadConfig();
        tvArea.setOnClickListener(v -> chooseArea());
        btnMsg.setOnClickListener(v -> sendMessage());
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    private void chooseArea() {
        presenter.checkEditTextStatus(Arrays.asList(etUsername, etPassword, etCode));
        String[] names = new String[areas.size()];
        for (int i = 0; i < areas.size(); i++) {
            names[i] = areas.get(i).substring(areas.get(i).indexOf('|') + 1);
        }
        new AlertDialog.Builder(this)
                .setTitle("请选择地区")
                .setItems(names, (d, which) -> {
                    selectArea(areas.get(which));
                    presenter.saveAreaInfo(this, areaCode);
                    loadConfig();
                })
                .create().show();
    }

    private void selectArea(String area) {
        int index = area.indexOf('|');
        areaCode = area.substring(0, index);
        tvArea.setText(area.substring(index + 1));
    }

    /**
     * Loads the area's config (notices, sign and real-name ways, sign server ...), as the mine tab
     * does before its login. An area whose config turns on login without user name goes on there.
     */
    private void loadConfig() {
        CommonUtil.getInstance().initConfig(areaCode, new MessageCallback<Integer, String>() {
            @Override
            public void success(Integer loginType) {
                if (loginType == 3) {
                    CommonUtil.getInstance().login(LoginActivity.this, getIntent().getStringExtra("busiType"));
                    finish();
                }
            }

            @Override
            public void fail(String msg) {
                ToastUtil.getInstance().showMsg(msg);
            }
        });
    }

    private void sendMessage() {
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            ToastUtil.getInstance().showMsg("请先输入用户名和密码");
            return;
        }
        btnMsg.startCountDown();
        presenter.sendMessage(username, password);
    }

    private void login() {
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(areaCode)) {
            ToastUtil.getInstance().showMsg("请选择地区");
            return;
        }
        if (TextUtils.isEmpty(username)) {
            ToastUtil.getInstance().showMsg("用户名不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.getInstance().showMsg("密码不能为空");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.getInstance().showMsg("验证码不能为空");
            return;
        }
        // The area's server becomes the app's one, unless it is already (a server set by hand
        // stays).
        if (!TextUtils.equals(areaCode, Config.AREA) || TextUtils.isEmpty(SystemUtil.getSharedString("serverUrl"))) {
            presenter.saveAreaInfo(this, areaCode);
        }
        presenter.login(this, username, password, code);
    }

    public void showProgress() {
        dialog = new LoadingDialog(this, "登录中");
        dialog.show();
    }

    public void hideProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    public void loginSuccess() {
        ToastUtil.getInstance().showMsg("登录成功");
        finishLogin(this);
    }

    public void loginFail(String msg) {
        ToastUtil.getInstance().showMsg(TextUtils.isEmpty(msg) ? "登录失败" : msg);
    }

    /**
     * An input field has the focus: it gives it up and the keyboard closes, before the area list
     * opens.
     */
    public void clearInputFocus() {
        etUsername.clearFocus();
        etPassword.clearFocus();
        etCode.clearFocus();
        BaseUtil.getInstance().hideInput(this);
    }

    /**
     * The SMS request's answer.
     */
    public void showMsgReply(String msg) {
        ToastUtil.getInstance().showMsg(TextUtils.isEmpty(msg) ? "短信已发送" : msg);
    }

    /**
     * After a login the home screen goes on with the chosen business (prefs "login" and
     * "busiType", read by MainActivity.onResume). A login a web page asked for just returns to it.
     */
    static void finishLogin(Activity activity) {
        Intent intent = activity.getIntent();
        if (!TextUtils.equals("web", intent.getStringExtra("web"))) {
            SystemUtil.setSharedString("login", "login");
            SystemUtil.setSharedString("busiType", intent.getStringExtra("busiType"));
        }
        activity.setResult(RESULT_OK);
        activity.finish();
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        if (presenter != null) {
            presenter.destroy();
        }
        super.onDestroy();
    }
}

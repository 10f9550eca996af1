/*
 * Lets the user set the server root saved in pref serverUrl. initView fills in the current value,
 * and save normalizes the input, stores it and closes the screen.
 */
package com.fentador.qcdzhapp.user.view;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;

/**
 * 服务器设置: the server root the app talks to (pref serverUrl, without the project name).
 */
public class IpActivity extends BaseActivity {

    private EditText etIp;

    @Override
    protected int setViewId() {
        return R.layout.activity_ip;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("服务器设置");
        etIp = findViewById(R.id.et_ip);
        String server = SystemUtil.getSharedString("serverUrl");
        if (!TextUtils.isEmpty(server)) {
            etIp.setText(server);
            // The cursor goes to the end of the address so the user can edit it there.
            etIp.setSelection(server.length());
        }
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_submit).setOnClickListener(v -> save());
    }

    /**
     * "192.168.1.10:8080" is taken as "http://192.168.1.10:8080"; a trailing "/" is dropped.
     */
    private void save() {
        String server = etIp.getText().toString().trim();
        if (TextUtils.isEmpty(server)) {
            ToastUtil.getInstance().showMsg("请输入服务器地址");
            return;
        }
        // A scheme is added only when neither http nor https is present.
        if (!server.startsWith("http://") && !server.startsWith("https://")) {
            server = "http://" + server;
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        if (server.matches("https?:/*")) {
            ToastUtil.getInstance().showMsg("请输入正确的服务器地址");
            return;
        }
        SystemUtil.setSharedString("serverUrl", server);
        ToastUtil.getInstance().showMsg("服务器地址已保存");
        finish();
    }
}

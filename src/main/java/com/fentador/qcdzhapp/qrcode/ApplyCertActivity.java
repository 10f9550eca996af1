/*
 * initView reads the extras and requires applyType, name and cerNo; phone and areaCode are passed
 * on as read, even when empty. The button sends the stored values through ApplyCertUtil, and each
 * tap sends a new application. Only success closes the screen, so after a failure the user stays
 * here and can tap again.
 */
package com.fentador.qcdzhapp.qrcode;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.enums.CertType;
import com.fentador.qcdzhapp.sign.util.ApplyCertUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;

/**
 * A scanned certificate application: shows whose certificate it is and applies through
 * ApplyCertUtil on "申请证书". Extras: applyType (CertType), name, cerNo, phone, areaCode.
 * Success finishes with a toast; a failure is shown and the user may try again.
 */
public class ApplyCertActivity extends BaseActivity {

    private CertType applyType;
    private String name;
    private String cerNo;
    private String phone;
    private String areaCode;

    @Override
    protected int setViewId() {
        return R.layout.activity_apply_cert;
    }

    @Override
    protected void initView() {
        // The cast throws if the extra exists but is not a CertType; an absent extra gives null,
        // which the check below catches.
        applyType = (CertType) getIntent().getSerializableExtra("applyType");
        name = getIntent().getStringExtra("name");
        cerNo = getIntent().getStringExtra("cerNo");
        phone = getIntent().getStringExtra("phone");
        areaCode = getIntent().getStringExtra("areaCode");

        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvName = findViewById(R.id.tv_name);
        TextView tvCer = findViewById(R.id.tv_cer);
        tvTitle.setText("证书申请");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any missing key closes the screen before the submit button gets a listener.
        if (applyType == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(cerNo)) {
            ToastUtil.getInstance().showMsg("证书申请内容缺失");
            finish();
            return;
        }
        tvName.setText(name);
        tvCer.setText(cerNo);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
    }

    private void apply() {
        // The activity itself is passed as the context for the application.
        ApplyCertUtil.getInstance().apply(this, areaCode, name, cerNo, phone, applyType, new MessageCallback<String, String>() {
            @Override
            public void success(String msg) {
                // The success text is shown exactly as received.
                ToastUtil.getInstance().showMsg(msg);
                finish();
            }

            @Override
            public void fail(String msg) {
                // An empty failure text is replaced by the default; the screen stays open.
                ToastUtil.getInstance().showMsg(TextUtils.isEmpty(msg) ? "证书申请失败" : msg);
            }
        });
    }
}

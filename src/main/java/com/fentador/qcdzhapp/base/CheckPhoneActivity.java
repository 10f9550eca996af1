/*
 * Phone verification screen: the user enters a number, requests an SMS code, then submits the code
 * for checking, with a loading dialog shown during each request. A successful check finishes with
 * result code 203 and the number in the extra "phone". The back icon and the hardware Back key
 * both finish with result code 201. The phone field is prefilled from the launching intent when
 * that value passes isPhone.
 */
package com.fentador.qcdzhapp.base;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.CustomButton;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

public class CheckPhoneActivity extends BaseActivity {

    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.btn_msg)
    CustomButton btnMsg;
    @BindView(R.id.et_ver)
    EditText etVer;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Becomes true after the first successful SMS send and is never reset, so later submits need
     * no new send.
     */
    private boolean sendMsgFlag;

    /**
     * Each request replaces this with a new dialog; closeDialog only dismisses whichever one was
     * stored last.
     */
    private LoadingDialog dialog;

    /**
     * Set from the intent in initView and re-read only when the code button is pressed. checkPhone
     * therefore sends the number from the last code request, not the field's current text.
     */
    private String phone;

    private String code;

    @OnClick({R.id.iv_back, R.id.btn_msg, R.id.btn_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                cancel();
                break;
            case R.id.btn_msg:
                phone = etName.getText().toString().trim();
                if (BaseUtil.getInstance().isPhone(phone)) {
                    sendMsg();
                } else {
                    ToastUtil.getInstance().showMsg("请输入正确手机号");
                }
                break;
            case R.id.btn_next:
                // The check cannot start until a code has been sent successfully at least once.
                if (!sendMsgFlag) {
                    ToastUtil.getInstance().showMsg("请先获取验证码");
                    return;
                }
                code = etVer.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.getInstance().showMsg("短信验证码不能为空");
                    return;
                }
                checkPhone();
                break;
        }
    }

    private void checkPhone() {
        dialog = new LoadingDialog(this, "校验中");
        dialog.show();
        CommonUtil.getInstance().checkCode(phone, code, new MessageCallback<String, String>() {
            @Override
            public void success(String s) {
                checkSuccess();
            }

            @Override
            public void fail(String reason) {
                closeDialog(reason);
            }
        });
    }

    private void sendMsg() {
        dialog = new LoadingDialog(this, "短信发送中");
        dialog.show();
        CommonUtil.getInstance().sendMessagePhone(phone, new MessageCallback<String, String>() {
            @Override
            public void success(String s) {
                closeDialog("短信发送成功");
                // Only a successful send starts the button's countdown and unlocks the next step.
                btnMsg.startCountDown();
                sendMsgFlag = true;
            }

            @Override
            public void fail(String reason) {
                closeDialog(reason);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so it goes through cancel() and sets result 201 instead of the default
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void checkSuccess() {
        // With an empty message, the dialog closes without a toast before the result is returned.
        closeDialog("");
        Intent intent = new Intent();
        intent.putExtra("phone", phone);
        setResult(203, intent);
        finish();
    }

    /**
     * 取消验证
     */
    private void cancel() {
        closeDialog("");
        setResult(201);
        finish();
    }

    private void closeDialog(String msg) {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        // Callers pass an empty string to close silently; any other text, such as a failure
        // reason, is toasted.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.getInstance().showMsg(msg);
        }
    }


    @Override
    protected int setViewId() {
        return R.layout.activity_nn_tencent;
    }

    @Override
    protected void initView() {
        // This runs from BaseActivity after binding, so the fields are set. A value that fails
        // isPhone leaves the input empty, while phone keeps the intent's value.
        tvTitle.setText("用户信息认证");
        phone = getIntent().getStringExtra("phone");
        if (BaseUtil.getInstance().isPhone(phone)) {
            etName.setText(phone);
            // Moves the cursor to the end, e.g. an 11-character number places it at index 11.
            etName.setSelection(phone.length());
        }
    }
}

package com.fentador.qcdzhapp.certification.view;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.CertResultBean;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.certification.callback.CertCallBack;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.enums.CertRealType;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.CustomButton;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Common ground of the real-name check screens (bank card, police, Tencent). The person comes in
 * the extras userName, idCardNumber, phone, areaCode and data; the phone is verified by SMS code
 * before the screen's own check; the passed check is saved with CommonUtil.saveRealCert. Results:
 * 199 with "phone" on success, 198 with "msg" on failure, 197 on cancel (back).
 */
public abstract class CertBaseActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_cerNo)
    TextView tvCerNo;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_ver)
    EditText etVer;
    @BindView(R.id.btn_msg)
    CustomButton btnMsg;

    protected String name, cerNo, phone, areaCode, data;
    private LoadingDialog dialog;

    /** A server answer whose "success" is true. */
    protected interface OnAnswer {
        void answer(JSONObject answer);
    }

    @OnClick({R.id.iv_back, R.id.btn_msg, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                certCancel();
                break;
            case R.id.btn_msg:
                sendCode();
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    /** The screen's title. */
    protected abstract String getCertTitle();

    /** Submit was pressed: the screen checks its own input, then calls checkPhone. */
    protected abstract void submit();

    /**
     * Reads and shows the person, and the phone passed in when it is a valid number. Without a
     * name or ID number the check ends at once with 198.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        name = intent.getStringExtra("userName");
        cerNo = intent.getStringExtra("idCardNumber");
        phone = intent.getStringExtra("phone");
        areaCode = intent.getStringExtra("areaCode");
        data = intent.getStringExtra("data");
        if (TextUtils.isEmpty(areaCode)) {
            areaCode = Config.AREA;
        }
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(cerNo)) {
            certFail("认证数据缺失");
            return;
        }
        tvTitle.setText(getCertTitle());
        tvName.setText(name);
        tvCerNo.setText(cerNo);
        if (BaseUtil.getInstance().isPhone(phone)) {
            etPhone.setText(phone);
            etPhone.setSelection(phone.length());
        }
    }

    /** Sends an SMS code to the number in etPhone and starts btnMsg's countdown. */
    private void sendCode() {
        final String number = etPhone.getText().toString().trim();
        if (!BaseUtil.getInstance().isPhone(number)) {
            ToastUtil.getInstance().showMsg("请输入正确的手机号");
            return;
        }
        showDialog("短信发送中");
        CommonUtil.getInstance().sendMessagePhone(number, new MessageCallback<String, String>() {
            @Override
            public void success(String s) {
                closeDialog();
                ToastUtil.getInstance().showMsg("短信已发送至尾号为：" + number.substring(7) + "的手机上");
                btnMsg.startCountDown();
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                ToastUtil.getInstance().showMsg(msg);
            }
        });
    }

    /**
     * Checks the SMS code of the number in etPhone and runs next once the server accepted it; the
     * number is then the phone the check reports.
     */
    protected void checkPhone(final Runnable next) {
        final String number = etPhone.getText().toString().trim();
        String code = etVer.getText().toString().trim();
        if (!BaseUtil.getInstance().isPhone(number)) {
            ToastUtil.getInstance().showMsg("请先验证手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.getInstance().showMsg("请先输入验证码");
            return;
        }
        showDialog("验证中");
        CommonUtil.getInstance().checkCode(areaCode, number, code, new MessageCallback<String, String>() {
            @Override
            public void success(String s) {
                closeDialog();
                phone = number;
                next.run();
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                ToastUtil.getInstance().showMsg(msg);
            }
        });
    }

    /**
     * Posts params to url. An answer with "success" true goes to next; any other outcome fails the
     * check with the server's "msg".
     */
    protected void post(String url, HashMap<String, String> params, String loading, final OnAnswer next) {
        showDialog(loading);
        LogUtil.e(TAG + " 请求：" + url);
        AppUtils.getInstance().doVolley(url, params, new Handler(msg -> {
            closeDialog();
            String value = msg.getData().getString("value");
            LogUtil.e(TAG + " 返回值：" + value);
            if (msg.what != 1) {
                certFail(value == null ? "网络异常，请稍后再试" : value);
                return true;
            }
            try {
                JSONObject object = new JSONObject(value);
                if (object.optBoolean("success")) {
                    next.answer(object);
                } else {
                    certFail(object.optString("msg", "认证失败"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                certFail("数据格式错误");
            }
            return true;
        }));
    }

    /** Saves the passed check, then reports success with the saved phone. */
    protected void saveCert(CertRealType type, HashMap<String, String> pics) {
        showDialog("数据保存中");
        CommonUtil.getInstance().saveRealCert(areaCode, name, cerNo, phone, data, pics, type, new CertCallBack() {
            @Override
            public void success(CertResultBean bean) {
                certSucc(bean.getPhone());
            }

            @Override
            public void fail(String msg) {
                certFail(msg);
            }
        });
    }

    private void showDialog(String text) {
        closeDialog();
        dialog = new LoadingDialog(this, text);
        dialog.show();
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always reports cancel (197) to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            certCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void certCancel() {
        finishWith(197, null, "认证取消");
    }

    protected void certFail(String msg) {
        LogUtil.e("认证失败：" + msg);
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        finishWith(198, intent, msg);
    }

    protected void certSucc(String phone) {
        Intent intent = new Intent();
        intent.putExtra("phone", phone);
        finishWith(199, intent, "实名认证成功");
    }

    /**
     * Ends the check. A screen started without a result request (from a scanned code) has no one
     * to read the result, so it tells the user itself.
     */
    private void finishWith(int resultCode, Intent intent, String message) {
        closeDialog();
        if (getCallingActivity() == null) {
            ToastUtil.getInstance().showMsg(message);
        }
        setResult(resultCode, intent);
        finish();
    }
}

/*
 * Registration screen: collects name, ID number and phone, checks an SMS code, then starts
 * real-name certification and registers once that reports success. The SMS button validates the
 * phone with checkInfo before sending a code. The submit button validates the fields, checks the
 * code, re-runs checkInfo with the ID number, then starts certification. onActivityResult handles
 * request code 0; result 199 means success. It then posts the registration directly when the
 * noUserName flag is set, else passes the data to RegisterUserNameActivity. After registration, a
 * dialog may offer a certificate application.
 */
package com.fentador.qcdzhapp.regist.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.BaseInfo;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.login.view.LoginNoUsernameActivity;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.EditTextUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.CustomButton;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity {
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_card)
    EditText etCard;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_ver)
    EditText etVer;
    @BindView(R.id.btn_msg)
    CustomButton btnMsg;
    @BindView(R.id.btn_checkReal)
    Button btnCheckReal;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * One dialog field is reused by every async step; each step replaces it with a new instance
     * before showing it.
     */
    private LoadingDialog dialog;
    private int type;
    /**
     * Set from the form just before the registration request, because the dialog listener and
     * applyCallback read them after the method returns.
     */
    private String name;
    private String cerNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

    }

    @Override
    protected int setViewId() {
        return R.layout.activity_register2;
    }

    @Override
    protected void initView() {
        // The same noUserName flag later decides, in onActivityResult, whether registration is
        // posted here or continued on another screen.
        tvTitle.setText("用户注册");
        if (SystemUtil.getSharedBoolean("noUserName", false)) {
            btnCheckReal.setText("认证并注册");
        } else {
            btnCheckReal.setText("认证并补充");
        }
        etCard.setTransformationMethod(new EditTextUtil());

        // Strips disallowed characters while the user types by replacing the text with BaseUtil's
        // filtered form.
        etName.addTextChangedListener(new TextWatcher() {
            String text = null;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text = etName.getText().toString();

                String filtered = BaseUtil.getInstance().stringFilter(text);
                // setText fires this watcher again with the filtered text, which is then compared
                // in turn.
                if (!text.equals(filtered)) {
                    etName.setText(filtered);

                    // 设置新的光标所在位置
                    etName.setSelection(filtered.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * The login and back buttons both simply close this screen.
     */
    @OnClick({R.id.btn_msg, R.id.btn_checkReal, R.id.btn_login, R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_msg:
                // The number is trimmed before validation, so surrounding spaces do not fail the
                // check.
                final String phone = etPhone.getText().toString().trim();
                if (BaseUtil.getInstance().isPhone(phone)) {

                    // The phone is checked with empty ID and extra fields before any code is sent;
                    // a failure only shows the server message.
                    CommonUtil.getInstance().checkInfo(phone, "", "", new MessageCallback<String, String>() {
                        @Override
                        public void success(String result) {
                            dialog = new LoadingDialog(RegisterActivity.this, "短信发送中");
                            dialog.show();
                            // The countdown starts when the send is requested, not when it
                            // succeeds.
                            btnMsg.startCountDown();
                            CommonUtil.getInstance().sendMessagePhone(phone, new MessageCallback<String, String>() {
                                @Override
                                public void success(String result) {
                                    dialog.cancel();
                                    ToastUtil.getInstance().showMsg("短信发送成功");
                                }

                                @Override
                                public void fail(String msg) {
                                    dialog.cancel();
                                    ToastUtil.getInstance().showMsg(msg);
                                }
                            });
                        }

                        @Override
                        public void fail(String msg) {
                            ToastUtil.getInstance().showMsg(msg);
                        }
                    });
                } else {
                    ToastUtil.getInstance().showMsg("请输入正确的手机号");
                }
                break;
            case R.id.btn_checkReal:
                // Validation runs in order: name, ID number, phone, then code. The first failure
                // shows a toast and stops.
                final String phone2 = etPhone.getText().toString().trim();
                final String code = etVer.getText().toString().trim();
                final String cerNo = etCard.getText().toString().trim();
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    ToastUtil.getInstance().showMsg("姓名不能为空");
                    return;
                }
                if (BaseUtil.getInstance().isIdCard(cerNo)) {
                    if (BaseUtil.getInstance().isPhone(etPhone.getText().toString())) {
                        if (TextUtils.isEmpty(etVer.getText().toString())) {
                            ToastUtil.getInstance().showMsg("验证码不能为空");
                            return;
                        }
                        dialog = new LoadingDialog(RegisterActivity.this, "短信验证中");
                        dialog.show();
                        // The dialog is cancelled as soon as the code check returns, so the
                        // following checkInfo call runs without it.
                        CommonUtil.getInstance().checkCode(phone2, code, new MessageCallback<String, String>() {
                            @Override
                            public void success(String result) {
                                dialog.cancel();

                                // After the code passes, the phone is checked again together with
                                // the ID number before certification starts.
                                CommonUtil.getInstance().checkInfo(phone2, cerNo, "", new MessageCallback<String, String>() {
                                    @Override
                                    public void success(String result) {
                                        // Certification always uses the configured default area.
                                        // onActivityResult acts only on request code 0.
                                        CommonUtil.getInstance().startToRealCertifyCheck(RegisterActivity.this,
                                                cerNo,
                                                etName.getText().toString(),
                                                etPhone.getText().toString(),
                                                Config.AREA,
                                                "", 0);
                                    }

                                    @Override
                                    public void fail(String msg) {
                                        ToastUtil.getInstance().showMsg(msg);
                                    }
                                });

                            }

                            @Override
                            public void fail(String msg) {
                                dialog.cancel();
                                ToastUtil.getInstance().showMsg("短信验证失败");
                            }
                        });
                    } else {
                        ToastUtil.getInstance().showMsg("手机号格式不正确");
                    }
                } else {
                    ToastUtil.getInstance().showMsg("身份证号格式不正确");
                }
                break;

        }
    }


    /**
     * Result 199 is success, 197 is a cancel, and any other code is a failure whose message comes
     * from the "msg" extra when present.
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == 199) {//注册
                ToastUtil.getInstance().showMsg("实名认证成功");
                if (SystemUtil.getSharedBoolean("noUserName", false)) {
                    dialog = new LoadingDialog(RegisterActivity.this, "提交注册中");
                    dialog.show();
                    // The fields are filled here because the dialog's "马上申请" listener passes them
                    // to applyCerCA. Upper-casing sends an ID ending in "x" as "X".
                    String url = AppUtils.getInstance().getUrl(Api.REGISTER);
                    name = etName.getText().toString().trim();
                    cerNo = etCard.getText().toString().trim().toUpperCase();
                    final String phone = etPhone.getText().toString().trim();

                    // Username and password go out empty on this path, and the checked SMS code is
                    // sent along as phoneCode.
                    HashMap<String, String> param = new HashMap<>(7);
                    param.put("username", "");
                    param.put("password", "");
                    param.put("agentName", etName.getText().toString().trim());
                    param.put("agentCerNo", etCard.getText().toString().trim().toUpperCase());
                    param.put("phone", etPhone.getText().toString().trim());
                    param.put("email", "");
                    param.put("phoneCode", etVer.getText().toString().trim());
                    param.put("nocheckMsg", "1");

                    // what == 1 carries the response body under "value", parsed as BaseInfo; any
                    // other value is shown as a network error. The dialog is cancelled first in
                    // both cases.
                    AppUtils.getInstance().doVolley(url, param, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.cancel();
                            }
                            if (msg.what == 1) {
                                String value = msg.getData().getString("value");
                                BaseInfo baseInfo = new Gson().fromJson(value, BaseInfo.class);
                                if (baseInfo.isSuccess()) {
                                    ToastUtil.getInstance().showMsg("注册成功");
                                    // registApply "0" goes straight to login. Any other value,
                                    // including null, offers the certificate dialog.
                                    final String applyType = SystemUtil.getSharedString("registApply");
                                    if (TextUtils.equals("0", applyType)) {
                                        goToLogin();
                                    } else {
                                        // Here the positive button ("暂不申请") declines and goes to
                                        // login, while the negative button ("马上申请") applies.
                                        new AlertDialog.Builder(RegisterActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                                .setTitle("提示")
                                                .setMessage("您已经注册成功，是否马上申请电子云证书")
                                                .setPositiveButton("暂不申请", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                        goToLogin();
                                                    }
                                                })
                                                .setNegativeButton("马上申请", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                        // Only applyType "1" leads to an application; every
                                                        // other value ends at goToLogin in applyCerCA.
                                                        applyCerCA(name, cerNo, phone, applyType);
                                                    }
                                                })
                                                .create()
                                                .show();
                                    }

                                } else {
                                    ToastUtil.getInstance().showMsg(baseInfo.getMsg());
                                }
                            } else {
                                ToastUtil.getInstance().showMsg("网络异常，请稍后再试");
                            }
                        }
                    });
                } else {
                    // Without the noUserName flag, the verified data and code go to
                    // RegisterUserNameActivity. The ID is not upper-cased on this path.
                    Intent intent = new Intent(this, RegisterUserNameActivity.class);
                    intent.putExtra("phone", etPhone.getText().toString().trim());
                    intent.putExtra("name", etName.getText().toString().trim());
                    intent.putExtra("cerNo", etCard.getText().toString().trim());
                    intent.putExtra("code", etVer.getText().toString().trim());
                    startActivity(intent);
                    finish();
                }
            } else if (resultCode == 197) {
                ToastUtil.getInstance().showMsg("认证取消");
            } else {
                // data can be null on this path, so the generic failure text is used when neither
                // an intent nor a message is present.
                String msg = data == null ? null : data.getStringExtra("msg");
                if (msg == null) msg = "认证失败";
                ToastUtil.getInstance().showMsg(msg);
            }
        }
    }


    /**
     * Success and failure both end at the login screen; the failure toast adds a note that the
     * application can be made later.
     */
    private void applyCerCA(String name, String cerNo, String phone, String applyType) {
        switch (applyType) {
            case "1":
                CommonUtil.getInstance().applyXinAnCA(RegisterActivity.this,
                        name, cerNo, phone, new MessageCallback<String, String>() {
                            @Override
                            public void success(String result) {
                                ToastUtil.getInstance().showMsg(result);
                                goToLogin();
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtil.getInstance().showMsg(msg + "，您可以再稍后办理业务时重新申请");
                                goToLogin();
                            }
                        });
                break;
            default:
                goToLogin();
                break;
        }
    }

    /**
     * CLEAR_TOP removes any activities above an existing LoginNoUsernameActivity in the task, and
     * this screen finishes as well.
     */
    private void goToLogin() {
        Intent intent = new Intent(this, LoginNoUsernameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Reads the cerNo field, which holds a value only after the registration step in
     * onActivityResult has run. Both outcomes end at the login screen.
     */
    private void applyCallback() {
        dialog = new LoadingDialog(RegisterActivity.this, "证书同步中");
        dialog.show();
        CommonUtil.getInstance().applyCallback(cerNo, new MessageCallback<String, String>() {
            @Override
            public void success(String result) {
                dialog.cancel();
                ToastUtil.getInstance().showMsg("证书申请同步成功");
                goToLogin();
            }

            @Override
            public void fail(String msg) {
                dialog.cancel();
                ToastUtil.getInstance().showMsg(msg + "，您可以再稍后办理业务时重新申请");
                goToLogin();
            }
        });
    }


}

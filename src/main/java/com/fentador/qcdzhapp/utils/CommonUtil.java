/*
 * Bundles the app's shared client flows: server requests for name, phone and ID checks, SMS
 * sending and code checks, configuration, tokens, QR login, certificate sync and real-name
 * records, plus the input dialogs, certification-method choice and date pickers that lead into
 * them. Each request goes through AppUtils.doVolley with a Handler whose message carries the reply
 * text under "value". A what of 1 means a reply arrived, and other values report failure, with the
 * same text then used as the error. Results return through MessageCallback or similar callbacks as
 * success or fail. initConfig writes the server configuration into shared preferences that later
 * calls read, such as cert_way, appTxId and noUserName. A single loading-dialog field is shared by
 * every flow: a flow overwrites it when it starts and dismisses it when its reply arrives.
 */
package com.fentador.qcdzhapp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.QcdzhApplication;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.BaseInfo;
import com.fentador.qcdzhapp.bean.CertResultBean;
import com.fentador.qcdzhapp.bean.ConfigBean;
import com.fentador.qcdzhapp.callback.CancelCallback;
import com.fentador.qcdzhapp.callback.CheckRealCallBack;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.certification.callback.CertCallBack;
import com.fentador.qcdzhapp.certification.view.BankCertActivity;
import com.fentador.qcdzhapp.certification.view.PoliceCertActivity;
import com.fentador.qcdzhapp.certification.view.TencentCertActivity;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.enums.CertRealType;
import com.fentador.qcdzhapp.enums.SilentCertType;
import com.fentador.qcdzhapp.login.dao.LoginModel;
import com.fentador.qcdzhapp.login.view.LoginActivity;
import com.fentador.qcdzhapp.login.view.LoginNoUsernameActivity;
import com.fentador.qcdzhapp.silentlive.callback.DateChooseCallBack;
import com.fentador.qcdzhapp.silentlive.callback.TimeCallback;
import com.fentador.qcdzhapp.silentlive.view.SilentLiveStartActivity;
import com.fentador.qcdzhapp.user.callback.UserListener;
import com.fentador.qcdzhapp.user.dao.UserModel;
import com.fentador.qcdzhapp.web.view.WebViewActivity;
import com.fentador.qcdzhapp.weigt.IDcardValidityPopwindow;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.fentador.qcdzhapp.weigt.NotifyDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil
{

    /**
     * The one shared instance, created on the first getInstance call and then kept in this static
     * field for the rest of the process.
     */
    private static CommonUtil util;

    private CommonUtil()
    {

    }

    /**
     * Synchronized on the class, so two threads making the first call together still end up with
     * one instance; every later call just returns it.
     */
    public static synchronized CommonUtil getInstance()
    {
        if (util == null) {
            util = new CommonUtil();
        }
        return util;
    }

    /**
     * 用户名查重
     */
    @SuppressLint("HandlerLeak")
    public void checkName(String username, final MessageCallback<String, String> callback)
    {
        // Asks the server whether username is free. Success means the name can be used; a refusal,
        // an unreadable reply or no reply all come back through fail with a short message.
        String url = AppUtils.getInstance().getUrl("yhmcc");

        HashMap<String, String> params = new HashMap<>(1);

        params.put("username", username);

        AppUtils.getInstance().doVolley(url, params, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Read before the switch because both branches need it: a reply is parsed as JSON,
                // while on failure the same text, when present, becomes the error message.
                String result = msg.getData().getString("value");
                LogUtil.e("用户名查重返回值：" + result);
                switch (msg.what) {
                    case 1: //数据返回
                        try {
                            JSONObject object = new JSONObject(result);
                            // The default is true, so a reply without a success field counts as
                            // the name being free; a reply of {} reaches callback.success.
                            boolean success = object.optBoolean("success", true);
                            if (success) {
                                callback.success("用户名可用");
                            } else {
                                callback.fail("该用户已存在");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.fail("数据异常");
                        }
                        break;

                    default: //网络不通
                        // Any what other than 1 means no reply; a null value gives the generic
                        // network message, otherwise the value itself is passed on.
                        callback.fail(result == null ? "网络异常" : result);
                        break;
                }
            }
        });
    }

    /**
     * Loading dialog of whichever flow started last. Each flow assigns a new LoadingDialog before
     * its request and dismisses it through closeDialog or a direct cancel once the reply arrives;
     * flows that overlap replace each other's reference.
     */
    private LoadingDialog dialog;

    /**
     * 手机号、证件号与邮箱校验
     */
    @SuppressLint("HandlerLeak")
    public void checkInfo(String phone, String cerNo, String email,
                                           final MessageCallback<String, String> callback)
    {
        // Validates phone, ID number and email together in one request. Only non-null values are
        // sent, so a caller checking just the phone passes null for the other two; mark is always
        // phoneCheck.
        String url = AppUtils.getInstance().getUrl("checkCerNo");

        HashMap<String, String> params = new HashMap<>();

        params.put("mark", "phoneCheck");
        if (phone != null) {
            params.put("phone", phone); //手机号
        }
        if (cerNo != null) {
            params.put("cerNo", cerNo);  //证件号
        }
        if (email != null) {
            params.put("email", email);  //邮箱号
        }

        AppUtils.getInstance().doVolley(url, params, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                LogUtil.e("校验返回值：" + msg.getData().getString("value"));
                String result = msg.getData().getString("value");
                switch (msg.what) {
                    case 1: //数据返回
                        try {
                            // Gson maps the reply onto BaseInfo. The broad catch covers malformed
                            // JSON as well as a null result, for which Gson returns null and
                            // isSuccess then throws.
                            BaseInfo baseInfo = new Gson().fromJson(result, BaseInfo.class);
                            // isSuccess decides alone; on success the caller receives a fixed text
                            // rather than the server's msg.
                            if (baseInfo.isSuccess()) {
                                callback.success("重名验证完成");
                            } else {
                                callback.fail(baseInfo.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.fail("数据异常，请稍后再试");
                        }
                        break;

                    default: //网络不通
                        callback.fail(result == null ? "网络异常，请稍后再试" : result);
                        break;
                }
            }
        });
    }

    /**
     * Finds a phone number to verify and then runs the SMS round trip. A valid phone is used
     * directly; otherwise, with a user name and a valid ID number, the phone stored with the
     * person's real-name record is looked up and used. The callback reports the final code check,
     * not just the sending.
     */
    public void checkPhone(Context context, String userName, String cerNo,
                           String phone, MessageCallback<String, String> callback)
    {
        boolean isPhone = BaseUtil.getInstance().isPhone(phone);
        if (isPhone) {
            checkPhoneImpl(context, phone, callback);
        } else {
            if (userName != null && BaseUtil.getInstance().isIdCard(cerNo)) {
                // Shown only for the lookup; both outcomes close it before going on, since
                // checkPhoneImpl assigns its own dialog to the same field.
                dialog = new LoadingDialog(context, "用户信息获取中");
                dialog.show();
                isCheckReal(userName, cerNo, new CheckRealCallBack()
                {
                    @Override
                    public void success(String phoneNumber, long time)
                    {
                        closeDialog();
                        // The looked-up number takes the place of the phone argument from here on.
                        checkPhoneImpl(context, phoneNumber, callback);
                    }

                    @Override
                    public void fail(String msg)
                    {
                        closeDialog();
                        callback.fail(msg);
                    }
                });
            } else {
                // No usable phone and no way to look one up: fail without any request.
                callback.fail("用户信息缺失");
            }
        }
    }

    /**
     * Sends an SMS to phone, then opens the code-entry dialog; callback stays with the caller
     * until the entered code is checked or the entry is cancelled.
     */
    private void checkPhoneImpl(Context context, String phone, MessageCallback<String, String> callback)
    {
        dialog = new LoadingDialog(context, "短信发送中");
        dialog.show();
        // The one-argument form checks phone again and sends it as tel.
        sendMessagePhone(phone, new MessageCallback<String, String>()
        {
            @Override
            public void success(String s)
            {
                // Closes the sending dialog before the entry dialog appears, so the two never show
                // together.
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                // substring(7) shows everything from the eighth character on; for an 11-digit
                // number such as 13812345678 that is the last four digits, 5678.
                ToastUtil.getInstance().showMsg("短信已发送至尾号为：" + phone.substring(7) + "的手机上");
                checkPhoneCode(context, phone, callback);
            }

            @Override
            public void fail(String msg)
            {
                // Sending failed: the loading dialog closes and no entry dialog is shown.
                closeDialog();
                callback.fail(msg);
            }
        });
    }

    // 按手机号或证件号发送短信
    @SuppressLint("HandlerLeak")
    public void sendMessagePhone(String account, final MessageCallback<String, String> callback)
    {
        // Both checks run on the same string; if it passes as a phone it is sent as one even when
        // it also passes as an ID number.
        boolean isPhone = BaseUtil.getInstance().isPhone(account);
        boolean isId = BaseUtil.getInstance().isIdCard(account);

        // Neither kind: fail at once, naming the rejected value, without a request.
        if (!isPhone && !isId) {
            callback.fail(account + "不是有效的手机号或证件号");
            return;
        }

        String url = AppUtils.getInstance().getUrl("fsdx");

        HashMap<String, String> params = new HashMap<>(1);

        if (isPhone) {
            params.put("tel", account);
        } else {
            // An ID number travels as username together with isTelOrNumber "1"; the tel field is
            // left out in that case.
            params.put("username", account);
            params.put("isTelOrNumber", "1");
        }

        LogUtil.e("发送短信参数：" + params.toString());
        // The shared sendMessage handles the reply for both sendMessagePhone forms.
        sendMessage(url, params, callback);
    }

    /**
     * 按手机号发送短信（指定地区）: the phone goes RSA-encrypted when encrTranFlag asks for it
     * ("1" or "2"); encryptedPhone, when given, is the server's own encrypted copy of it.
     */
    public void sendMessagePhone(String areaCode, String phone, String encryptedPhone, String encrTranFlag,
                                 final MessageCallback<String, String> callback)
    {
        // Unlike the one-argument form, this builds the URL for the given area and never validates
        // the phone; an empty phone leaves tel out entirely and sends only what else is present.
        String url = AppUtils.getInstance().getUrl(areaCode, "fsdx");

        HashMap<String, String> params = new HashMap<>(3);
        if (!TextUtils.isEmpty(phone)) {
            // The plain number is swapped for EncodeUtil's RSA form only when a flag is given and
            // passes isContains against "1,2"; the flag then travels with it. Otherwise the number
            // goes in clear and no flag is sent.
            if (!TextUtils.isEmpty(encrTranFlag) && SystemUtil.isContains(encrTranFlag, "1,2")) {
                params.put("tel", EncodeUtil.numberRsaEncode(phone));
                params.put("encrTranFlag", encrTranFlag);
            } else {
                params.put("tel", phone);
            }
        }
        // Passed through as received; it is added next to tel, not instead of it, when both are
        // present.
        if (!TextUtils.isEmpty(encryptedPhone)) {
            params.put("encryptedPhone", encryptedPhone);
        }
        sendMessage(url, params, callback);
    }

    /**
     * Sends an SMS request and reports the reply's msg.
     */
    @SuppressLint("HandlerLeak")
    private void sendMessage(String url, HashMap<String, String> params, final MessageCallback<String, String> callback)
    {
        // Shared by both sendMessagePhone forms. On success the server's own msg becomes the
        // success text; a failure without a reply gets a suffix, so a value of timeout becomes
        // "timeout，短信发送失败".
        AppUtils.getInstance().doVolley(url, params, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                LogUtil.e("发送短信返回值：" + msg.getData().getString("value"));
                String result = msg.getData().getString("value");
                switch (msg.what) {
                    case 1: //数据返回
                        try {
                            BaseInfo baseInfo = new Gson().fromJson(result, BaseInfo.class);
                            if (baseInfo.isSuccess()) {
                                callback.success(baseInfo.getMsg());
                            } else {
                                callback.fail(baseInfo.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.fail("数据异常，短信发送失败");
                        }
                        break;

                    default: //网络不通
                        callback.fail(result == null ? "网络异常，短信发送失败" : result + "，短信发送失败");
                        break;
                }
            }
        });
    }


    /**
     * 根据用户名发送短信
     */
    @SuppressLint("HandlerLeak")
    public void sendMessageUsername(String username, String password, int isTelOrNumber,
                                    final MessageCallback<String, String> callback)
    {
        // Sends an SMS by user name and password; isTelOrNumber is turned into text by
        // concatenation, so 0 becomes "0".
        String url = AppUtils.getInstance().getUrl("fsdx");

        HashMap<String, String> params = new HashMap<>(3);
        params.put("username", username);
        params.put("password", password);
        params.put("isTelOrNumber", isTelOrNumber + "");

        AppUtils.getInstance().doVolley(url, params, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                String result = msg.getData().getString("value");
                LogUtil.e("handleMessage: " + result);
                switch (msg.what) {
                    case 1: //数据返回
                        try {
                            JSONObject object = new JSONObject(result);
                            // Here a missing success field defaults to false, the opposite of
                            // checkName, so only an explicit true is a success.
                            boolean success = object.optBoolean("success", false);
                            if (success) {
                                callback.success("短信发送成功");
                            } else {
                                // optString gives an empty string when the reply has no msg, so
                                // fail can receive "".
                                callback.fail(object.optString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.fail("数据异常");
                        }
                        break;

                    default: //网络不通
                        callback.fail(result == null ? "网络异常，短信发送失败" : result + "，短信发送失败");
                        break;
                }
            }
        });
    }

    /**
     * 获取pdf版本号
     */
    @SuppressLint("HandlerLeak")
    public void pdfVersion(String busiId, String pdfFlag, final MessageCallback<Integer, String> callback)
    {
        // Asks for the current version of a business's PDF; the version reaches success as an int.
        String url = AppUtils.getInstance().getUrl("hqpdfbbh");

        HashMap<String, String> params = new HashMap<>(1);
        params.put("busiId", busiId); //业务id
        params.put("pdfFlag", pdfFlag); //pdf标识

        LogUtil.e("pdf版本请求参数：" + params.toString());

        AppUtils.getInstance().doVolley(url, params, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                String result = msg.getData().getString("value");
                LogUtil.e("获取pdf版本信息的返回值：" + result);
                switch (msg.what) {
                    case 1: //数据返回
                        try {
                            JSONObject object = new JSONObject(result);
                            boolean success = object.optBoolean("success", false);
                            if (success) {
                                // A successful reply without pdfVersion, or with one that optInt
                                // cannot read as a number, yields 0.
                                int pdfVersion = object.optInt("pdfVersion", 0);
                                callback.success(pdfVersion);
                            } else {
                                // Refusals use the server's msg when present, otherwise the fixed
                                // version-error text also used for parse failures.
                                callback.fail(object.optString("msg", "获取版本信息出错"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.fail("获取版本信息出错");
                        }
                        break;

                    default:
                        // No reply: the value text, or a generic network message when there is
                        // none.
                        callback.fail(result == null ? "网络异常" : result);
                        break;

                }
            }
        });
    }

    public void checkCode(String phone, String code, MessageCallback<String, String> callback)
    {
        // Checks the code against the default area's server; see the four-argument form.
        checkCode(Config.AREA, phone, code, callback);
    }

    // 验证码检验
    @SuppressLint("HandlerLeak")
    public void checkCode(String areaCode, String phone, String code, final MessageCallback<String, String> callback)
    {
        //验证码校验
        String url = AppUtils.getInstance().getUrl(areaCode, "qmdxjy");

        // Sends phone and entered code; whether they match is decided entirely by the server's
        // success flag.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("phone", phone);
        params.put("captchaCode", code);

        AppUtils.getInstance().doVolley(url, params, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                String result = msg.getData().getString("value");
                switch (msg.what) {
                    case 1: //数据返回
                        LogUtil.e("短信检验返回值：" + result);
                        JSONObject object;
                        try {
                            object = new JSONObject(result);
                            // optBoolean without a default treats a missing field as false, so the
                            // check fails unless the server says true.
                            boolean success = object.optBoolean("success");
                            if (success) {
                                callback.success("短信校验成功！");
                            } else {
                                // The server's reason is preferred; the fixed text appears only
                                // when msg is absent.
                                callback.fail(object.optString("msg", "短信校验失败"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.fail("系统异常，请联系管理员！");
                        }
                        break;

                    default: //网络不通
                        callback.fail(result == null ? "网络异常，请稍后再试！" : result);
                        break;
                }
            }
        });

    }

    public void showEditDialog(Context context, MessageCallback<String, String> callback)
    {

        // A generic single-field prompt over dialog_edit: submit passes the trimmed text, which
        // may be empty, and cancel reports "取消检验". Each button closes the dialog before calling
        // back.
        View view = View.inflate(context, R.layout.dialog_edit, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        EditText editText = view.findViewById(R.id.et_num);
        Button btn_submit = view.findViewById(R.id.btn_submit);
        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.cancel();
                callback.success(editText.getText().toString().trim());
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.cancel();
                callback.fail("取消检验");
            }
        });
        dialog.show();
    }

    public void checkPhoneCode(final Context mContext, final String phone, final MessageCallback<String, String> callback)
    {
        // Same layout as showEditDialog, but the form stays open on an empty or rejected code so
        // the user can retry, closing only after a successful check or a cancel. callback may
        // therefore get several fail calls before its final success or cancel.
        View view = View.inflate(mContext, R.layout.dialog_edit, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setView(view);
        EditText editText = view.findViewById(R.id.et_num);
        Button btn_submit = view.findViewById(R.id.btn_submit);
        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String code = editText.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    callback.fail("验证码为空");
                } else {
                    // The loading dialog goes into the shared field while alertDialog, the entry
                    // form, stays local; both are on screen at once during the check.
                    dialog = new LoadingDialog(mContext, "短信验证中");
                    dialog.show();
                    checkCode(phone, code, new MessageCallback<String, String>()
                    {
                        @Override
                        public void success(String s)
                        {
                            closeDialog();
                            // Only success closes the form; the fail branch below leaves it up for
                            // another attempt.
                            alertDialog.cancel();
                            callback.success(s);
                        }

                        @Override
                        public void fail(String msg)
                        {
                            closeDialog();
                            callback.fail(msg);
                        }
                    });
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Cancel is the only way out besides a successful check; it reports "取消检验" through
                // fail.
                alertDialog.cancel();
                callback.fail("取消检验");
            }
        });
        alertDialog.show();
    }

    public void showPinInput(Context context, MessageCallback<String, String> callback)
    {
        // Asks for a certificate PIN. Fewer than six characters after trimming, for example 12345,
        // shows a toast and keeps the dialog open without calling back; six or more go to success.
        View view = View.inflate(context, R.layout.dialog_pin, null);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);

        EditText editText = view.findViewById(R.id.et_num);

        Button btn_submit = view.findViewById(R.id.btn_submit);

        Button btn_cancel = view.findViewById(R.id.btn_cancel);

        btn_submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String pin = editText.getText().toString().trim();
                if (pin.length() < 6) {
                    ToastUtil.getInstance().showMsg("证书密码至少6位");
                } else {
                    dialog.cancel();
                    callback.success(pin);
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
                // Cancelling reports "签名取消" through fail; there is no separate cancel callback.
                callback.fail("签名取消");
            }
        });
        dialog.show();
    }

    /**
     * 跳转到认证页面
     */
    public void startToRealCertifyCheck(final Activity context, String signCerNo,
                                        String signName, String phone, String areaCode,
                                        String notify, final int requestCode)
    {
        // Leads to the same picker with no extras, so the chosen screen receives only name, ID
        // number, phone and area.
        startToRealCertifyCheck(context, signCerNo, signName, phone, areaCode, requestCode, null);
    }

    /**
     * 跳转到认证页面，并带上认证场景（"cert"、"auth"）与加密参数
     */
    public void startToRealCertifyCheck(final Activity context, String signCerNo,
                                        String signName, String phone, String areaCode,
                                        String cerType, final int requestCode, String scene,
                                        String randomCode, String encryptedPhone,
                                        String encrTranFlag, String encryptedSignCerNo)
    {
        // The sign-only values are passed as null; the next form drops empty values, so they never
        // reach the intent.
        startToRealCertifyCheck(context, signCerNo, signName, phone, areaCode, cerType, requestCode,
                scene, null, null, null, null, randomCode, encryptedPhone, encrTranFlag, encryptedSignCerNo);
    }

    /**
     * 跳转到认证页面，并带上签名场景（"sign"）的业务、签名人与文件
     */
    public void startToRealCertifyCheck(final Activity context, String signCerNo,
                                        String signName, String phone, String areaCode,
                                        String cerType, final int requestCode, String scene,
                                        String realNameRandomId, String busId, String signPersonId,
                                        String pdfId, String randomCode, String encryptedPhone,
                                        String encrTranFlag, String encryptedSignCerNo)
    {
        // Every value the chosen screen may need besides the four common extras; empty ones are
        // left out.
        String[][] values = {{"cerType", cerType}, {"scene", scene},
                {"realNameRandomId", realNameRandomId}, {"busId", busId},
                {"signPersonId", signPersonId}, {"pdfId", pdfId}, {"randomCode", randomCode},
                {"encryptedPhone", encryptedPhone}, {"encrTranFlag", encrTranFlag},
                {"encryptedCerNo", encryptedSignCerNo}};
        // Only non-empty entries are copied; with cerType "10", scene "auth" and every other value
        // null or empty, the bundle holds just those two keys.
        Bundle extras = new Bundle();
        for (String[] value : values) {
            if (!TextUtils.isEmpty(value[1])) {
                extras.putString(value[0], value[1]);
            }
        }
        startToRealCertifyCheck(context, signCerNo, signName, phone, areaCode, requestCode, extras);
    }

    /**
     * The method picker behind every form. The chosen screen answers the caller's
     * onActivityResult with 199 (+ "phone"), 198 (+ "msg") or 197 when cancelled.
     */
    private void startToRealCertifyCheck(final Activity context, String signCerNo,
                                         String signName, String phone, String areaCode,
                                         final int requestCode, final Bundle extras)
    {
        // cert_way is the set of enabled methods that initConfig saved; each code is tested with
        // contains, so "15" enables the bank-card method and the state-service method. The list
        // order is fixed by these checks, not by the order of the digits.
        String cert_way = SystemUtil.getSharedString("cert_way", "5");

        final List<String> list = new ArrayList<>();
        //开启的实名认证方式
        if (cert_way.contains("1")) {
            list.add("银行卡认证");
        }
        if (cert_way.contains("2")) {
            list.add("腾讯认证");
        }
        if (cert_way.contains("3")) {
            list.add("公安认证");
        }
        if (cert_way.contains("5")) {
            list.add("国家政务认证");
        }

        //如果只开启了一种认证方式，直接跳转
        if (list.size() == 1) {
            Intent intent;
            // list holds one label here; the label, not the digit from cert_way, selects the
            // screen.
            String method = list.get(0);
            if ("银行卡认证".equals(method)) {  //银行卡认证
                intent = new Intent(context, BankCertActivity.class);
            } else if ("公安认证".equals(method)) { //公安认证
                intent = new Intent(context, PoliceCertActivity.class);
            } else if (TextUtils.equals("腾讯认证", method)) { //腾讯
                // The method needing an app id reads appTxId, which initConfig stored from the
                // configuration.
                String appTxId = SystemUtil.getSharedString("appTxId");
                intent = new Intent(context, TencentCertActivity.class);
                intent.putExtra("appId", appTxId);
            } else { //默认国家政务认证
                intent = new Intent(context, SilentLiveStartActivity.class);
                intent.putExtra("flag", "getPhoto");
                intent.putExtra("type", SilentCertType.MIDDLE);
            }
            intent.putExtra("userName", signName);
            intent.putExtra("idCardNumber", signCerNo);
            intent.putExtra("phone", phone);
            intent.putExtra("areaCode", areaCode);
            // Added after the four common values; none of the keys built by the public forms
            // collide with them, so nothing is overwritten.
            if (extras != null) {
                intent.putExtras(extras);
            }
            // The chosen screen returns to the caller's onActivityResult under requestCode.
            context.startActivityForResult(intent, requestCode);
        } else {
            // Several enabled methods: a prompt first, and on confirm a picker listing the same
            // labels. options1 is the position in list, so picking the second row opens the second
            // enabled method.
            new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle("提示")
                    .setMessage("进行下一步操作需进行实名认证")
                    .setPositiveButton("确定", (dialog, which) ->
                    {
                        dialog.cancel();
                        // This mapping repeats the one-method branch above; a new method or extra
                        // has to be added to both.
                        OptionsPickerView pickerView = new OptionsPickerView
                                .Builder(context, new OptionsPickerView.OnOptionsSelectListener()
                        {
                            @Override
                            public void onOptionsSelect(int options1, int options2, int options3, View v)
                            {
                                Intent intent;
                                // options1 indexes list directly; setPicker gets a single list, so
                                // only the first option level is used.
                                String method = list.get(options1);
                                if ("银行卡认证".equals(method)) {  //银行卡认证
                                    intent = new Intent(context, BankCertActivity.class);
                                } else if ("公安认证".equals(method)) { //公安认证
                                    intent = new Intent(context, PoliceCertActivity.class);
                                } else if (TextUtils.equals("腾讯认证", method)) { //腾讯
                                    intent = new Intent(context, TencentCertActivity.class);
                                    String txAppId = SystemUtil.getSharedString("appTxId");  //腾讯appId
                                    intent.putExtra("appId", txAppId);
                                } else { //默认国家政务认证
                                    intent = new Intent(context, SilentLiveStartActivity.class);
                                    intent.putExtra("type", SilentCertType.MIDDLE);
                                    intent.putExtra("flag", "getPhoto");
                                }
                                intent.putExtra("userName", signName);
                                intent.putExtra("idCardNumber", signCerNo);
                                intent.putExtra("phone", phone);
                                intent.putExtra("areaCode", areaCode);
                                if (extras != null) {
                                    intent.putExtras(extras);
                                }
                                context.startActivityForResult(intent, requestCode);
                            }
                        }).build();
                        pickerView.setPicker(list);
                        pickerView.show();
                    }).create().show();
        }
    }

    /**
     * 初始化配置项
     */
    @SuppressLint("HandlerLeak")
    public void initConfig(MessageCallback<Integer, String> callback)
    {
        // Loads configuration for the default area; see the two-argument form.
        initConfig(Config.AREA, callback);
    }

    /**
     * 初始化配置项
     */
    @SuppressLint("HandlerLeak")
    public void initConfig(final String areaCode, final MessageCallback<Integer, String> callback)
    {
        // Fetches the area's configuration and stores each setting in shared preferences, where
        // the rest of the app reads it. On success callback gets the login type, 1 or 3; a
        // refusal, a parse error or no reply gives fail. callback may be null.
        String url = AppUtils.getInstance().getUrl(areaCode, "HQPZX");

        HashMap<String, String> params = new HashMap<>();
        LogUtil.e("获取配置项的url：" + url);
        params.put("tag", "tag");
        // The request carries one fixed tag parameter; the area code only shapes the URL.
        AppUtils.getInstance().doVolley(url, params, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                String value = msg.getData().getString("value");
                switch (msg.what) {
                    case 1://返回数据
                        try {
                            // A null or malformed reply, or a reply without sysConstants, throws
                            // inside this try and is reported by the catch below as a
                            // configuration error.
                            ConfigBean bean = new Gson().fromJson(value, ConfigBean.class);
                            boolean success = bean.isSuccess();
                            if (success && value != null) {
                                // The raw reply and its area are stored first, so they stay saved
                                // even if a later step throws.
                                SystemUtil.setSharedString("areaCode", areaCode); //地区编号
                                SystemUtil.setSharedString("config", value); //保存配置项
                                // The remaining steps each copy one setting from sysConstants,
                                // often turned into a boolean, under its own preference key.
                                ConfigBean.SysConstantsBean config = bean.getSysConstants();
                                String handWrite = config.getCAHandWrite();  //手写生成签名图片
                                // equalsIgnoreCase with the constant on the left: y or Y turns it
                                // on, and anything else, null included, leaves it off. Most flags
                                // below follow this pattern.
                                boolean isHandWrite = "Y".equalsIgnoreCase(handWrite);
                                SystemUtil.setSharedBoolean("handWrite", isHandWrite);
                                LogUtil.e("config，手写生成签名图片：" + isHandWrite);

                                String detailInfoPassKey = config.getDetailInfoPassKey();
                                // An empty or missing key is replaced by a fixed default; then a
                                // leading & is added when absent, so abc is stored as &abc while
                                // &abc stays as is.
                                if (detailInfoPassKey == null || "".equalsIgnoreCase(detailInfoPassKey)) {
                                    detailInfoPassKey = "&obrilio";
                                }
                                detailInfoPassKey = detailInfoPassKey.startsWith("&") ? detailInfoPassKey : "&" + detailInfoPassKey;
                                SystemUtil.setSharedString("detailInfoPassKey", detailInfoPassKey);

                                String registApply = config.getRegistApply();
                                // A missing registApply is stored as "0" rather than left empty.
                                if (TextUtils.isEmpty(registApply)) {
                                    registApply = "0";
                                }
                                SystemUtil.setSharedString("registApply", registApply);
                                LogUtil.e("config，registApply：" + registApply);

                                //保存通知
                                String notifyMc = config.getNotifyMc(); //名称通知
                                // The notice texts are copied as received, with no defaults.
                                SystemUtil.setSharedString("notifyMc", notifyMc);
                                String notifySl = config.getNotifySl(); //受理通知
                                SystemUtil.setSharedString("notifySl", notifySl);
                                String notifyBg = config.getNotifyBg(); //变更
                                SystemUtil.setSharedString("notifyBg", notifyBg);
                                String notifyBm = config.getNotifyBm(); //备案
                                SystemUtil.setSharedString("notifyBm", notifyBm);
                                String notifyQsz = config.getNotifyQsz(); //签收证
                                SystemUtil.setSharedString("notifyQsz", notifyQsz);
                                String notifyZx = config.getNotifyZx(); //注销
                                SystemUtil.setSharedString("notifyZx", notifyZx);
                                String notifyGtksky = config.getNotifyGtksky(); //个体扣税款
                                SystemUtil.setSharedString("notifyGtksky", notifyGtksky);
                                // Unlike the other notices, this one comes from the app's string
                                // resources, not from the server.
                                String notifyVideo = QcdzhApplication.getInstance()
                                        .getResources().getString(R.string.notify_video); //录像告知
                                SystemUtil.setSharedString("notifyVideo", notifyVideo);

                                //信安CA
                                boolean forwordIndex = "N"
                                        .equalsIgnoreCase(config.getForwordNoIndex());
                                SystemUtil.setSharedBoolean("forwordIndex", forwordIndex);

                                //信安的新旧sdk，始终使用新的sdk
                                String newXinAnCA = config.getUseNewXinAnCA();
                                boolean isNew = "Y".equalsIgnoreCase(newXinAnCA);
                                SystemUtil.setSharedBoolean("newXinAn", true);
                                LogUtil.e("config，是否使用新的信安SDK：" + isNew);

                                //信安CA的一次多签
                                String signToMorePlace = config.getOneSignToMorePlace();
                                boolean oneSignMore = "Y".equalsIgnoreCase(signToMorePlace);
                                SystemUtil.setSharedBoolean("signOneToMore", oneSignMore);
                                LogUtil.e("config，是否使用一次多签：" + oneSignMore);

                                //是否使用支付宝登录
                                String zfbLogin = config.getZfbLogin();
                                SystemUtil.setSharedBoolean("zfbLogin", "Y".equalsIgnoreCase(zfbLogin));
                                LogUtil.e("config，是否使用支付宝登录：" + zfbLogin);

                                //3：关闭代签   其他：开启代签
                                String isUseEntRepSignature = config.getIsUseEntRepSignature();
                                // True for every value except exactly "3", a missing value
                                // included.
                                SystemUtil.setSharedBoolean("replace", !"3".equals(isUseEntRepSignature));
                                LogUtil.e("config，是否开启代签：" + isUseEntRepSignature);

                                //是否启用无用户名的登录
                                String isNoUserNameRegister = config.getIsNoUserNameRegister();
                                boolean noUserName = "Y".equalsIgnoreCase(isNoUserNameRegister);
                                SystemUtil.setSharedBoolean("noUserName", noUserName);
                                LogUtil.e("config，是否启用了无用户名登录：" + noUserName);

                                //腾讯appId
                                String appTxId = config.getAppTxId();
                                // Read later by the certification picker when it opens the screen
                                // needing an app id.
                                SystemUtil.setSharedString("appTxId", appTxId);
                                LogUtil.e("config，当前配置的腾讯认证appID：" + appTxId);

                                //是否需要二次短信校验
                                String isSendMsg = config.getXinanSendMsg();
                                // Case-sensitive equals here and for bj_msg and one_xinAn:
                                // lowercase y leaves these off, unlike the equalsIgnoreCase flags.
                                boolean needMessage = "Y".equals(isSendMsg);
                                SystemUtil.setSharedBoolean("xinAn_msg", needMessage);
                                LogUtil.e("config，是否开启信安签名短信校验：" + needMessage);
                                //  bjMsg
                                boolean bjMsg = "Y".equals(config.getBJCASendMsg());
                                SystemUtil.setSharedBoolean("bj_msg", bjMsg);
                                LogUtil.e("config，是否开启北京CA签名短信校验：" + bjMsg);

                                //信安新的签名缓存服务器地址
                                String url = config.getCertSignUrlApp();
                                // Stored without a default, like the notice texts.
                                SystemUtil.setSharedString("xinAn_newSign_url", url);
                                LogUtil.e("config，信安新的签名缓存服务器：" + url);

                                //是否只申请一个信安证书
                                String oneXinAnCert = config.getOneXinAnCert();
                                boolean isOneCert = "Y".equals(oneXinAnCert);
                                SystemUtil.setSharedBoolean("one_xinAn", isOneCert);
                                LogUtil.e("config，手机只申请一个信安证书：" + isOneCert);

                                //南宁实名认证的密码
                                String nnpwd = config.getNnpwd();
                                SystemUtil.setSharedString("nnpwd", nnpwd);
                                LogUtil.e("config，南宁实名认证的密码是否已配置：" + !TextUtils.isEmpty(nnpwd));

                                //核准通知书是求需要签名
                                String hztzs_sign_flag = config.getHztzsShowGDJLB();
                                boolean needSign = "Y".equalsIgnoreCase(hztzs_sign_flag);
                                SystemUtil.setSharedBoolean("hztzs_sign_flag", needSign);
                                LogUtil.e("config，核准通知书是求需要签名：" + needSign);

                                // 认证有效期
                                String validate_time = config.getValiditeTime();
                                SystemUtil.setSharedString("validate_time", validate_time);
                                LogUtil.e("config，实名认证有限期：" + validate_time);

                                //北京CAappId 的获取
                                String appIdBJ = config.getAppId_BJ();
                                SystemUtil.setSharedString("bjca_appId", appIdBJ);
                                LogUtil.e("config，北京CA的appId：" + appIdBJ);

                                //是否做实名认证
                                String register_dis = config.getRegisterRealName();
                                SystemUtil.setSharedBoolean("register_discern", "Y".equalsIgnoreCase(register_dis));
                                LogUtil.e("config，注册是否做实名认证：" + register_dis);

                                //测试模式
                                String testModel = config.getUseSaicTestModel();
                                boolean isTest = "Y".equalsIgnoreCase(testModel);
                                SystemUtil.setSharedBoolean("cert_test", isTest);
                                LogUtil.e("config，是否跳过名字对比： " + isTest);

                                //受理后通知
                                String sl_after_notify = config.getMsgForSLCheck();
                                SystemUtil.setSharedString("sl_after_notify", sl_after_notify);
                                // 最大可接受图片大小
                                String max_image_size = config.getCutImgSize();
                                int cutSize;
                                try {
                                    // A missing or non-numeric size fails to parse and becomes 0;
                                    // 0 then takes the default 600 * 1024 = 614400. A value such
                                    // as 300000 is kept as is.
                                    cutSize = Integer.parseInt(max_image_size);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    cutSize = 0;
                                }
                                if (cutSize == 0) { //默认600KB
                                    cutSize = 600 * 1024;
                                }
                                SystemUtil.setSharedInt("max_image_size", cutSize);
                                LogUtil.e("config，压缩阀值：" + cutSize);

                                //签名方式
                                String signWay = config.getAppQmfs();
                                LogUtil.e("config，签名方式：" + signWay);
                                // Empty means "1"; the result is stored under the key sing_way as
                                // written, which readers must use unchanged.
                                signWay = TextUtils.isEmpty(signWay) ? "1" : signWay;

                                SystemUtil.setSharedString("sing_way", signWay);

                                //实名认证方式
                                String certWay = config.getAppSmrzfs();
                                LogUtil.e("config，实名认证方式：" + certWay);
                                // Defaults to "5", the same default startToRealCertifyCheck uses
                                // when nothing is stored.
                                certWay = TextUtils.isEmpty(certWay) ? "5" : certWay;
                                SystemUtil.setSharedString("cert_way", certWay);

                                //签名前先需实名认证  true 开启
                                SystemUtil.setSharedBoolean("cert_before_sign", true);
                                //免唇语签名
                                SystemUtil.setSharedBoolean("silent_get_photo", false);
                                //签名前需录音
                                SystemUtil.setSharedBoolean("record_before_sign", true);
                                //申请
                                SystemUtil.setSharedBoolean("sign_apply", true);

                                // Login type follows the no-user-name flag read above: 3 when it
                                // is on, 1 otherwise, and is both stored and handed to success.
                                int loginType = noUserName ? 3 : 1;
                                SystemUtil.setSharedInt("loginType", loginType);
                                if (callback != null) {
                                    callback.success(loginType);
                                }
                            } else {
                                if (callback != null) {
                                    callback.fail("获取配置信息错误");
                                }
                            }
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.fail("获取配置信息错误");
                            }
                        }
                        break;
                    default:
                        if (callback != null) {
                            // No reply: the value text is the message when present, else the
                            // generic configuration error.
                            callback.fail(value == null ? "获取配置信息错误" : value);
                        }
                        break;
                }
            }
        });
    }

    /**
     * 跳转登录
     */
    public void login(Context mContext, String busyType)
    {
        // Opens the login screen; which one depends on noUserName from initConfig, defaulting to
        // the screen with a user name. FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing
        // instance of that screen in the task.
        Intent intent = new Intent();
        // A WebViewActivity caller is marked with the extra web; busiType is added only when
        // given.
        if (mContext instanceof WebViewActivity) {
            intent.putExtra("web", "web");
        }
        if (busyType != null) {
            intent.putExtra("busiType", busyType);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (SystemUtil.getSharedBoolean("noUserName", false)) {
            intent.setClass(mContext, LoginNoUsernameActivity.class);
        } else {
            intent.setClass(mContext, LoginActivity.class);
        }
        mContext.startActivity(intent);
    }

    /**
     * 校验登录是否有效: with a stored token the server is asked whether it still holds; a token it
     * refuses is logged out and the login screen opens. Without a token, or when the server cannot
     * be reached, nothing changes.
     */
    @SuppressLint("HandlerLeak")
    public void checkToken(final Activity activity)
    {
        String token = SystemUtil.getSharedString("token");
        if (TextUtils.isEmpty(token)) {
            return;
        }
        String url = AppUtils.getInstance().getUrl("checkToken");
        HashMap<String, String> params = new HashMap<>(1);
        // Only the token is sent; a missing reply is ignored below, so a bad connection leaves the
        // session as it is.
        params.put("token", token);
        AppUtils.getInstance().doVolley(url, params, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                String result = msg.getData().getString("value");
                LogUtil.e("登录校验返回值：" + result);
                if (msg.what != 1) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if (!object.optBoolean("success", false)) {
                        // The server's msg, or a fixed text, is kept for the toast shown on either
                        // quit outcome.
                        final String message = object.optString("msg", "登录已失效，请重新登录");
                        // The quit result decides only whether the login screen opens; the toast
                        // shows either way.
                        new UserModel().quit(new UserListener()
                        {
                            @Override
                            public void fail()
                            {
                                ToastUtil.getInstance().showMsg(message);
                            }

                            @Override
                            public void success()
                            {
                                ToastUtil.getInstance().showMsg(message);
                                // The reply may arrive after the user left the activity; a
                                // finishing activity does not open the login screen.
                                if (!activity.isFinishing()) {
                                    login(activity, null);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 扫码登录: confirms a login shown as a QR code elsewhere for the logged-in user. arCode is the
     * scanned content, "bu=&lt;address&gt;&amp;..." pairs or a bare code (sent as "arCode"). The
     * callback may be null, then only a toast tells the outcome.
     */
    public void qrCodeLogin(final Activity activity, String arCode, final MessageCallback<String, String> callback)
    {
        HashMap<String, String> params;
        // Content with = is parsed into pairs by contentToMap; anything else is a bare code, so
        // abc123 becomes {arCode=abc123, bu=""}.
        if (arCode.contains("=")) {
            params = AppUtils.getInstance().contentToMap(arCode);
        } else {
            params = new HashMap<>();
            params.put("arCode", arCode);
        }
        // smLogin picks the address from "bu": without one it uses the app's own server.
        if (params.get("bu") == null) {
            params.put("bu", "");
        }
        // Closed in both callbacks before the toast; the toast appears even when callback is null.
        dialog = new LoadingDialog(activity, "扫码登录中");
        dialog.show();
        new LoginModel().smLogin(params, new MessageCallback<String, String>()
        {
            @Override
            public void success(String s)
            {
                closeDialog();
                ToastUtil.getInstance().showMsg("扫码登录成功");
                if (callback != null) {
                    callback.success(s);
                }
            }

            @Override
            public void fail(String msg)
            {
                closeDialog();
                // Failures are always shown as a toast with the given msg, then passed on to
                // callback when there is one.
                ToastUtil.getInstance().showMsg(msg);
                if (callback != null) {
                    callback.fail(msg);
                }
            }
        });
    }

    /**
     * 根据随机码获取转发内容: the success value is the reply's "data" as JSON text (busiId, cerNo,
     * cerType).
     */
    public void getRandomCodeInfo(String areaCode, String randomCode, final MessageCallback<String, String> callback)
    {
        String url = AppUtils.getInstance().getUrl(areaCode, "getRandomCodeInfo");
        HashMap<String, String> params = new HashMap<>(1);
        params.put("randomCode", randomCode);
        // required is true, so a success with empty data is treated as a failure.
        requestValue(url, params, "data", true, "获取信息失败", callback);
    }

    /**
     * 获取敏感信息加密标志: the flag ("1" phone, "2" ID number, comma-separated) that tells which
     * values go RSA-encrypted, from the SDK area's server. code/name name the setting, e.g. "usi",
     * "UserSensitiveInfo".
     */
    public void getEncrTranFlag(String code, String name, final MessageCallback<String, String> callback)
    {
        String url = AppUtils.getInstance().getUrl(GsConfig.AREA, "getEncrTranFlag");
        HashMap<String, String> params = new HashMap<>(2);
        params.put("code", code);
        params.put("name", name);
        // required is false: a successful reply without encrTranFlag gives success with an empty
        // string.
        requestValue(url, params, "encrTranFlag", false, "获取加密标志失败", callback);
    }

    /**
     * 获取实名认证随机号: registers a coming real-name check (authType, e.g. "7" silent liveness)
     * for a person on the SDK area's server and gives its realNameRandomId. The ID number and the
     * phone go RSA-encrypted as encrTranFlag asks ("2", and "1" or "2").
     */
    public void getRealNameRandomIdByCertification(String name, String cerNo, String phone, String cerType,
                                                   String authType, String randomCode, String encryptedPhone,
                                                   String encryptedCerNo, String encrTranFlag,
                                                   final MessageCallback<String, String> callback)
    {
        String url = AppUtils.getInstance().getUrl(GsConfig.AREA, "getRealNameRandomId");
        // Encryption applies only with a non-empty flag; the ID number is encrypted when the flag
        // passes isContains for "2", the phone when it passes for "1,2".
        boolean encrypt = !TextUtils.isEmpty(encrTranFlag);
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("cerNo", encrypt && SystemUtil.isContains(encrTranFlag, "2")
                ? EncodeUtil.numberRsaEncode(cerNo) : cerNo);
        // An empty phone leaves the field out rather than sending it blank; name, cerNo, cerType
        // and authType are always sent.
        if (!TextUtils.isEmpty(phone)) {
            params.put("phone", encrypt && SystemUtil.isContains(encrTranFlag, "1,2")
                    ? EncodeUtil.numberRsaEncode(phone) : phone);
        }
        params.put("cerType", cerType);
        params.put("authType", authType);
        // Optional values are added only when non-empty; encrTranFlag goes along whenever set,
        // next to any values encrypted with it.
        String[][] optional = {{"randomCode", randomCode}, {"encryptedPhone", encryptedPhone},
                {"encryptedCerNo", encryptedCerNo}, {"encrTranFlag", encrTranFlag}};
        for (String[] value : optional) {
            if (!TextUtils.isEmpty(value[1])) {
                params.put(value[0], value[1]);
            }
        }
        // Success hands over realNameRandomId; an empty one is a failure because required is true.
        requestValue(url, params, "realNameRandomId", true, "获取认证信息失败", callback);
    }

    /**
     * A request whose reply {success, msg, &lt;key&gt;} carries one value: success gives it (a
     * required one must not be empty), a refusal the reply's msg or failMsg.
     */
    private void requestValue(String url, HashMap<String, String> params, final String key,
                              final boolean required, final String failMsg,
                              final MessageCallback<String, String> callback)
    {
        // The Handler.Callback lambda returns true to mark each message handled. Replies are read
        // with optString, so a missing key gives "".
        AppUtils.getInstance().doVolley(url, params, new Handler(msg ->
        {
            String value = msg.getData().getString("value");
            LogUtil.e(key + "返回值：" + value);
            if (msg.what == 1) {
                try {
                    JSONObject object = new JSONObject(value);
                    String result = object.optString(key);
                    // Both conditions must hold: success true, and for a required key a non-empty
                    // value. {"success":true} with required gives fail(failMsg); with required
                    // false it gives success("").
                    if (object.optBoolean("success", false) && !(required && TextUtils.isEmpty(result))) {
                        callback.success(result);
                    } else {
                        callback.fail(object.optString("msg", failMsg));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.fail("数据异常");
                }
            } else {
                // No reply: the value text or a generic network message, never failMsg.
                callback.fail(value == null ? "网络异常" : value);
            }
            return true;
        }));
    }

    // 根据用户名和证件号判断是否实名认证
    @SuppressLint("HandlerLeak")
    public void isCheckReal(String userName, String paperNumber, final CheckRealCallBack callback)
    {
        // Looks up the real-name record for userName and paperNumber and gives its phone together
        // with the record's timestamp as a long from BaseUtil.getTime.
        String url = AppUtils.getInstance().getUrl("smrzcx");

        HashMap<String, String> params = new HashMap<>();

        params.put("userName", userName);
        params.put("paperNumber", paperNumber);

        AppUtils.getInstance().doVolley(url, params, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                String result = msg.getData().getString("value");
                switch (msg.what) {
                    case 1://数据
                        try {
                            LogUtil.e("实名情况：" + result);
                            JSONObject jsObject = new JSONObject(result);
                            boolean success = jsObject.optBoolean("success");
                            if (success) {
                                String certification = jsObject.optString("certification"); //认证信息
                                // certification holds JSON text that is parsed a second time; if
                                // it is missing, optString gives "" and that parse throws, which
                                // ends in fail("数据异常").
                                JSONObject object = new JSONObject(certification);
                                String phone = object.optString("phone");
                                String timestamp = object.optString("timestamp");
                                long time = BaseUtil.getInstance()
                                        .getTime(timestamp, "yyyy-MM-dd HH:mm:ss");
                                // success is only reached with a phone that passes isPhone; any
                                // other record counts as bad data.
                                if (BaseUtil.getInstance().isPhone(phone)) {
                                    callback.success(phone, time);
                                } else {
                                    callback.fail("数据异常");
                                }
                            } else {
                                // A refusal from the server is reported as no real-name record,
                                // whatever its msg says.
                                callback.fail("无实名认证信息");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.fail("数据异常");
                        }
                        break;
                    default:
                        callback.fail(result == null ? "网络异常" : result);
                        break;
                }
            }
        });
    }

    /**
     * 信安证书申请-跳转弹窗
     */
    public void applyXinAnCA(final Activity activity, final String name, final String cerNo, final String phone,
                             final MessageCallback<String, String> callback)
    {
        // Collects a PIN twice, applies for a certificate through XinAnUtil, then syncs the result
        // to the app's server via applyCallback; callback hears the sync outcome or a failure.
        View view = View.inflate(activity, R.layout.item_apply_cer, null);
        final AlertDialog applyDialog = new AlertDialog.Builder(activity).setView(view).create();
        applyDialog.show();
        //设置弹出的窗口宽度
        int width = BaseUtil.getInstance().getScreenWidth(activity);
        WindowManager.LayoutParams params = applyDialog.getWindow().getAttributes();
        // Width is set after show() to four fifths of the screen: a 1080-pixel-wide screen gives
        // 864.
        params.width = (width * 4) / 5;
        applyDialog.getWindow().setAttributes(params);
        //名字和证件号
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_id = view.findViewById(R.id.tv_cer);
        // Name and ID number are shown in TextViews for the user to confirm; they cannot be edited
        // here.
        tv_name.setText(name);
        tv_id.setText(cerNo);
        Button confirm = view.findViewById(R.id.btn_submit);
        EditText et_pin_first = view.findViewById(R.id.et_pin1);
        EditText et_pin_second = view.findViewById(R.id.et_pin2);

        // A phone that fails isPhone is replaced by "13" followed by BaseUtil.getRandomInt(9); the
        // real phone is used whenever it is valid.
        final String tel = BaseUtil.getInstance().isPhone(phone) ? phone :
                "13" + BaseUtil.getInstance().getRandomInt(9);

        confirm.setOnClickListener((View v) ->
        {
            String pin1 = et_pin_first.getText().toString().trim();
            String pin2 = et_pin_second.getText().toString().trim();
            //限制证书为6位密码
            if (pin1.length() != 6 && pin2.length() != 6) {
                ToastUtil.getInstance().showMsg("pin码长度只能为6位");
                return;
            }
            pin1 = et_pin_first.getText().toString().trim();
            pin2 = et_pin_second.getText().toString().trim();
            // Mismatching PINs keep the dialog open with a toast.
            if (!pin1.equals(pin2)) {
                ToastUtil.getInstance().showMsg("对不起，您两次输入的 pin码不一致");
                return;
            }
            // The form closes and the shared loading dialog takes over; applyCallback closes it on
            // reply, and the failure branch below closes it directly.
            applyDialog.cancel();
            dialog = new LoadingDialog(activity, "证书申请中");
            dialog.show();
            // On success the loading dialog stays up until applyCallback receives the sync reply.
            XinAnUtil.getInstance().applyCerNoPage(activity, name, cerNo, tel, et_pin_second.getText().toString(), new MessageCallback<String, String>()
            {
                @Override
                public void success(String s)
                {
                    //数据同步给自己服务器
                    applyCallback(cerNo, callback);
                }

                @Override
                public void fail(String msg)
                {
                    dialog.cancel();
                    // Any failure from the application is reported as "证书申请失败", dropping
                    // XinAnUtil's own message.
                    callback.fail("证书申请失败");
                }
            });
        });
    }

    /**
     * 证书申请后同步
     */
    @SuppressLint("HandlerLeak")
    public void applyCallback(String paperNumber, MessageCallback<String, String> callback)
    {
        // Built from the app server address and Api.APPLY_CER_CALLBACK rather than getUrl, and
        // always for the default area; applySign and applyType are fixed at "1".
        String url = AppUtils.getInstance().getAppserver(Config.AREA) + Api.APPLY_CER_CALLBACK;
        HashMap<String, String> params = new HashMap<>();
        params.put("paperNumber", paperNumber);
        params.put("applySign", "1");
        params.put("applyType", "1");
        LogUtil.e("信安证书同步url：" + url + "，参数：" + params.toString());
        AppUtils.getInstance().doVolley(url, params, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // The loading dialog from applyXinAnCA is closed on any reply before the result is
                // read.
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                String value = msg.getData().getString("value");
                switch (msg.what) {
                    case 1://数据
                        try {
                            JSONObject object = new JSONObject(value);
                            boolean success = object.optBoolean("success", false);
                            if (success) {
                                // Success carries a fixed sync text; refusals use the server's msg
                                // when present.
                                callback.success("证书申请同步成功");
                            } else {
                                String msgStr = object.optString("msg", "证书申请失败");
                                callback.fail(msgStr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.fail("数据异常");
                        }
                        break;
                    default:
                        callback.fail(value == null ? "证书同步失败" : value);
                        break;
                }
            }
        });
    }

    /**
     * 添加代签人
     */
    public void addDqr(final Context context, String busiId, String id, final MessageCallback<String, String> callback)
    {
        // Asks for a signer's name and ID number, then saves them with busiId and the message id
        // to the server using the stored token.
        View view = View.inflate(context, R.layout.item_add_dqr, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(view).create();
        alertDialog.show();
        EditText et_name = view.findViewById(R.id.et_name);
        EditText et_cerID = view.findViewById(R.id.et_cerId);
        Button btn_dqr = view.findViewById(R.id.btn_submit);
        //监听字符
        et_name.addTextChangedListener(new TextWatcher()
        {
            String filtered;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Each change runs the whole text through stringFilter. Setting the filtered text
                // fires this listener again, but the text then matches its filtered form and the
                // loop stops.
                String text = et_name.getText().toString();
                filtered = BaseUtil.getInstance().stringFilter(text);
                if (!text.equals(filtered)) {
                    et_name.setText(filtered);
                    et_name.setSelection(filtered.length()); //如果改变了则光标移到末尾
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        btn_dqr.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String name = et_name.getText().toString().trim();
                String cerID = et_cerID.getText().toString().trim();
                // Names need at least two characters after trimming; ID numbers must pass
                // isIdCard.
                if (TextUtils.isEmpty(name) || name.length() < 2) {
                    ToastUtil.getInstance().showMsg("请输入正确的姓名");
                    return;
                }
                if (TextUtils.isEmpty(cerID) || !BaseUtil.getInstance().isIdCard(cerID)) {
                    ToastUtil.getInstance().showMsg("请输入合法的证件号");
                    return;
                }
                // context is cast to Activity here, so callers must pass an Activity.
                BaseUtil.getInstance().hideInput((Activity) context);
                alertDialog.cancel();
                dialog = new LoadingDialog(context, "提交中");
                dialog.show();
                //信息保存至服务器
                final String url = AppUtils.getInstance().getUrl("bcdqr");
                HashMap<String, String> params = new HashMap<>(4);
                // id is sent as sendMsgId alongside busiId.
                params.put("sendMsgId", id);
                params.put("busiId", busiId);
                params.put("entRepName", name); //代签人
                params.put("entRepCerNo", cerID); //代签人证件号
                params.put("token", SystemUtil.getSharedString("token"));
                // The log uses a copy without the token; the request itself still carries it.
                HashMap<String, String> logParams = new HashMap<>(params);
                logParams.remove("token");
                LogUtil.e("请求地址：" + url + "，请求参数：" + logParams);
                AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback()
                {
                    @Override
                    public boolean handleMessage(Message msg)
                    {
                        String result = msg.getData().getString("value");
                        LogUtil.e("添加代签返回值：" + result);
                        // Dismissed on any reply, before the result is read.
                        if (dialog.isShowing()) {
                            dialog.cancel();
                        }
                        switch (msg.what) {
                            case 1: //数据返回
                                try {
                                    JSONObject object = new JSONObject(result);
                                    boolean success = object.optBoolean("success", false);
                                    if (success) {
                                        callback.success("添加成功");
                                    } else {
                                        String message = object.optString("msg", "添加失败");
                                        callback.fail(message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.fail("数据异常");
                                }
                                break;

                            default: //网络不通
                                callback.fail(result == null ? "网络异常" : result);
                                break;
                        }
                        return true;
                    }
                }));
            }
        });
    }

    /**
     * 实名认证信息保存至服务器
     */
    public void saveRealCert(String code, String name, String paper, String phone, String authData,
                             HashMap<String, String> pics, CertRealType real, CertCallBack callBack)
    {
        String type;
        // An empty code falls back to the default area, and authData given as empty or as the text
        // null is sent as an empty string; paper is always "10".
        String areaCode = TextUtils.isEmpty(code) ? Config.AREA : code;
        authData = TextUtils.isEmpty(authData) || TextUtils.equals(authData, "null") ? "" : authData;
        HashMap<String, String> params = new HashMap<>();
        params.put("areaCode", areaCode);
        params.put("paper", "10");
        params.put("name", name);
        params.put("paperNumber", paper);
        params.put("phone", phone);
        params.put("data", authData);

        LogUtil.e("认证保存基本数据：" + params.toString());

        // Each method maps to an authType and its pictures: BANK_CERT 2 and ALIPAY_CERT 4 need
        // none, SILENT_LIVE_CERT 7 adds two pictures only when exactly two are given, POLICE_CERT
        // 3 needs at least three and the two TENCENT cases 5 at least two; short picture maps fail
        // without a request.
        switch (real) {
            case BANK_CERT: //银行卡认证
                LogUtil.e("银行卡认证");
                type = "2";
                params.put("authType", type);
                saveInfo(params, callBack);
                break;
            case ALIPAY_CERT: //支付宝认证
                type = "4";
                params.put("authType", type);
                saveInfo(params, callBack);
                break;
            case SILENT_LIVE_CERT: //国家政务
                LogUtil.e("政务认证");
                type = "7";
                params.put("authType", type);
                // With any other number of pictures the request still goes out, just without
                // fileFront and fileOpposite.
                if (pics != null && pics.size() == 2) {
                    String front = pics.get("frontPic");
                    params.put("fileFront", front);
                    String back = pics.get("backPic");
                    params.put("fileOpposite", back);
                }
                saveInfo(params, callBack);
                break;
            case POLICE_CERT:  //公安
                LogUtil.e("公安认证");
                if (pics != null && pics.size() >= 3) {
                    try {
                        type = "3";
                        params.put("authType", type);
                        String front = pics.get("frontPic");
                        params.put("fileFront", front);
                        String opposite = pics.get("backPic");
                        params.put("fileOpposite", opposite);
                        String hand = pics.get("handPic");
                        params.put("fileHand", hand);
                        saveInfo(params, callBack);
                    } catch (Exception e) {
                        callBack.fail("获取认证图片失败");
                    }
                } else {
                    callBack.fail("认证图片缺失");
                }
                break;
            case TENCENT_CERT: //普通腾讯认证
            case TENCENT_NN_CERT: //南宁腾讯认证
                if (pics != null && pics.size() >= 2) {
                    try {
                        type = "5";
                        params.put("authType", type);
                        String front = pics.get("frontPic");
                        params.put("fileFront", front);
                        String opposite = pics.get("backPic");
                        params.put("fileOpposite", opposite);
                        saveInfo(params, callBack);
                    } catch (Exception e) {
                        callBack.fail("获取认证图片失败");
                    }
                } else {
                    callBack.fail("认证图片缺失");
                }
                break;
            default:
                // Other CertRealType values fail without a request.
                callBack.fail("不支持的认证方式");
                break;
        }
    }


    private void saveInfo(HashMap<String, String> map, CertCallBack back)
    {
        // Posts to the area named in the map; success builds CertResultBean from the request's
        // phone, name and paperNumber, not from the reply.
        String url = AppUtils.getInstance().getUrl(map.get("areaCode"), "smrzbc");
        AppUtils.getInstance().doVolley(url, map, new Handler(msg ->
        {
            String value = msg.getData().getString("value");
            LogUtil.e("保存实名信息：" + value);
            switch (msg.what) {
                case 1://信息返回
                    try {
                        JSONObject object = new JSONObject(value);
                        boolean success = object.optBoolean("success");
                        if (success) {
                            CertResultBean bean = new CertResultBean(map.get("phone"), map.get("name"), map.get("paperNumber"));
                            back.success(bean);
                        } else {
                            String msg1 = object.optString("msg", "实名认证保存失败");
                            back.fail(msg1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        back.fail("数据格式错误");
                    }
                    break;
                // Code 2 is a network failure; any other code besides 1 is reported as an unknown
                // error.
                case 2://网络
                    back.fail(value == null ? "网络错误，请稍后再试" : value);
                    break;
                default:
                    back.fail("未知错误");
                    break;
            }
            return true;
        }));
    }


    /**
     * Checks null and isShowing, so it can be called before any dialog exists or after one was
     * closed.
     */
    private void closeDialog()
    {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * 有效起止日期选择
     *
     * @param isFinal 是否选择有效期止
     * @param isTime  是否以对话框形式显示
     */
    public void timeChoose(Context context, boolean isFinal, boolean isTime, TimeCallback back)
    {
        // context is cast to Activity to hide the keyboard, so callers must pass an Activity.
        BaseUtil.getInstance().hideInput((Activity) context);

        String title = isFinal ? "有效期止选择" : "有效期起选择";

        // All three start at now; only the relevant bound and the opening date are changed below.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        int year = selectedDate.get(Calendar.YEAR); //当前年

        if (isFinal) {
            // Months count from 0, so 11 is December: the end range runs from now to December 31
            // twenty years after the current year, and the picker opens on a fixed date.
            endDate.set(year + 20, 11, 31); //设置20年可选
            selectedDate.set(2020, 9, 1);
        } else {
            // For the start date the range runs from January of the fixed early year up to now.
            startDate.set(1900, 0, 1); //设置1900年起可选
            selectedDate.set(2010, 9, 1);
        }

        TimePickerView pickerView = new TimePickerView.Builder(context
                , new TimePickerView.OnTimeSelectListener()
        {
            @Override
            public void onTimeSelect(Date date, View v)
            {
                // The chosen day reaches the callback as yyyy-MM-dd text.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String formatString = format.format(date);
                back.getTime(formatString);
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消").setSubmitText("确定")
                .setContentSize(18).setTitleSize(20)
                .setTitleText(title).setOutSideCancelable(true)
                .isCyclic(false).setDate(selectedDate)
                .setRangDate(startDate, endDate) //起止日期
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false).isDialog(isTime).build();
        pickerView.show();
    }

    /**
     * 日期选择（今天起，二十年内）: gives "yyyy年MM月dd日"
     */
    public void timeChoose2(Activity activity, TimeCallback back)
    {
        Calendar endDate = Calendar.getInstance();
        // Month 11 and day 31 give December 31 of the year twenty years ahead.
        endDate.set(endDate.get(Calendar.YEAR) + 20, 11, 31);
        timeChooseUntil(activity, endDate, back);
    }

    /**
     * 日期选择（今天起，至endMillis止）: gives "yyyy年MM月dd日"
     */
    public void timeChooseWithEnd2(Activity activity, long endMillis, TimeCallback back)
    {
        Calendar endDate = Calendar.getInstance();
        // endMillis is an epoch time in milliseconds; an end already past is clamped by
        // timeChooseUntil.
        endDate.setTimeInMillis(endMillis);
        timeChooseUntil(activity, endDate, back);
    }

    /**
     * A date picker from today to endDate, opened on today. An end before today leaves only
     * today.
     */
    private void timeChooseUntil(Activity activity, Calendar endDate, TimeCallback back)
    {
        BaseUtil.getInstance().hideInput(activity);
        // startDate is now, time of day included, and also the first selectable day.
        Calendar startDate = Calendar.getInstance();
        if (endDate.before(startDate)) {
            endDate = startDate;
        }
        // Only year, month and day are shown; the picker opens on today and reports the choice as
        // yyyy年MM月dd日.
        TimePickerView pickerView = new TimePickerView.Builder(activity, (date, v) ->
                back.getTime(new SimpleDateFormat("yyyy年MM月dd日").format(date)))
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消").setSubmitText("确定")
                .setContentSize(18).setTitleSize(20)
                .setTitleText("截止日期选择").setOutSideCancelable(true)
                .isCyclic(false).setDate(Calendar.getInstance())
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false).isDialog(true).build();
        pickerView.show();
    }

    /**
     * 静默活体认证
     */
    public void verifyAlive(final Activity activity, String name, String card, String areaCode,
                            final int requestCode, final CancelCallback callback)
    {
        // Shows the before-signing notice; cancel goes to callback, while confirm opens the
        // liveness screen.
        NotifyDialog notifyDialog = new NotifyDialog(activity, true,
                activity.getString(R.string.before_sign_notify));
        notifyDialog.show();
        notifyDialog.setLister(new NotifyDialog.onLister()
        {
            @Override
            public void cancel()
            {
                // Declining the notice only reports cancel; no screen opens.
                callback.cancel();
            }

            @Override
            public void affirm()
            {
                Intent intent = new Intent(activity, SilentLiveStartActivity.class);
                intent.putExtra("userName", name);
                intent.putExtra("idCardNumber", card);
                intent.putExtra("areaCode", areaCode);
                intent.putExtra("flag", "sign");
                // Flag sign, unlike getPhoto used by the certification picker; the screen's result
                // goes to onActivityResult under requestCode.
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    public void compareInfo(final Activity activity, final DateChooseCallBack callBack)
    {
        // The validity-date popup is anchored to the bottom of the activity's window; cancel, fail
        // and the chosen start and end dates are forwarded to callBack unchanged.
        IDcardValidityPopwindow pop = new IDcardValidityPopwindow(activity);
        pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        pop.setOnClick(new IDcardValidityPopwindow.OnClick()
        {
            @Override
            public void cancel()
            {
                callBack.cancel();
            }

            @Override
            public void fail(String msg)
            {
                callBack.fail(msg);
            }

            @Override
            public void success(String startTime, String endTime)
            {
                callBack.getDateToDate(startTime, endTime);
            }
        });
    }

}

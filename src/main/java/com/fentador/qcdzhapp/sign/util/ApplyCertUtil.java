/*
 * Applies for a signing certificate and checks whether a user's real-name record is still recent
 * enough to use. apply resolves the area, then routes by certificate type either to a PIN dialog
 * that calls XinAnUtil or to BjcaUtil. Both routes, on success, report the new certificate to the
 * area's app server through applyCACallback, which maps the server's JSON reply onto the caller's
 * success or fail. realUseful compares the age of the last real-name check against a configured
 * window in minutes. The class is a lazily created singleton, and the loading dialog field is
 * shared and replaced on each submit.
 */
package com.fentador.qcdzhapp.sign.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bjca.BjcaUtil;
import com.fentador.qcdzhapp.callback.CheckRealCallBack;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.enums.CertResult;
import com.fentador.qcdzhapp.enums.CertType;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.utils.XinAnUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyCertUtil {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static ApplyCertUtil util;

    /**
     * Replaced on every accepted XinAn submit and dismissed in either XinAn callback, so only the
     * most recent submit's dialog is reachable here.
     */
    private LoadingDialog dialog;

    private ApplyCertUtil() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static ApplyCertUtil getInstance() {
        if (util == null) {
            util = new ApplyCertUtil();
        }
        return util;
    }

    /**
     * 是否存在有效的证书
     */
    public void realUseful(final String areaCode, final String userName, final String cerNo, final MessageCallback<String, CertResult> callback) {

        // The window is stored in minutes under "validate_time", with "60" when nothing is saved;
        // a non-numeric stored value makes Long.parseLong throw.
        String time = SystemUtil.getSharedString("validate_time", "60");

        // Example: "60" gives 60 * 60 * 1000 = 3,600,000 ms.
        final long validateTime = Long.parseLong(time) * 60 * 1000;//毫秒

        CommonUtil.getInstance().isCheckReal(userName, cerNo, new CheckRealCallBack() {
            @Override
            public void success(String phone, long time) {
                // Age of the last real-name check in milliseconds, taking the reported time as
                // epoch milliseconds.
                long spaceTime = System.currentTimeMillis() - time;
                // Strictly greater, so a record exactly as old as the window counts as expired;
                // with a 3,600,000 ms window, a record 3,000,000 ms old succeeds with its phone.
                if (validateTime > spaceTime) {
                    callback.success(phone);
                } else {
                    callback.fail(CertResult.CERT_UNUSEFUL);
                }
            }

            @Override
            public void fail(String msg) {
                // Any lookup failure is reported as CERT_NULL, and the lookup's own message is
                // dropped.
                callback.fail(CertResult.CERT_NULL);
            }
        });
    }

    /**
     * 申领证书
     */
    public void apply(final Activity activity, final String areaCode, final String name, final String cerNo, final String phone, CertType type, final MessageCallback<String, String> callback) {

        // A null or empty area code falls back to Config.AREA; the resolved area later selects the
        // app server that applyCACallback and the BJCA request use.
        final String area = TextUtils.isEmpty(areaCode) ? Config.AREA : areaCode;

        switch (type) {
            case XINAN_CERT: {
                applyXinAnCert(activity, area, name, cerNo, phone, callback);
                break;
            }

            case BJCA_CERT: {
                applyBjca(activity, area, name, cerNo, phone, callback);
                break;
            }

            // Types other than XINAN_CERT and BJCA_CERT fail at once, without showing any dialog.
            default: {
                callback.fail("未知证书类型");
                break;
            }
        }
    }

    /**
     * 信安申请证书
     */
    private void applyXinAnCert(final Activity activity, final String areaCode, final String name, final String cerNo, String phone, final MessageCallback<String, String> callback) {

        View view = View.inflate(activity, R.layout.item_apply_cer, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        int screenWidth = BaseUtil.getInstance().getScreenWidth(activity);
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        // The dialog is sized to four fifths of the screen width after show(); for example, 1080
        // px gives 864 px.
        layoutParams.width = screenWidth * 4 / 5;
        alertDialog.getWindow().setAttributes(layoutParams);

        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_cerNo = view.findViewById(R.id.tv_cer);
        tv_name.setText(name);
        tv_cerNo.setText(cerNo);
        Button btn_submit = view.findViewById(R.id.btn_submit);
        final EditText et_pin1 = view.findViewById(R.id.et_pin1);
        final EditText et_pin2 = view.findViewById(R.id.et_pin2);
        // When isPhone rejects the given phone, a substitute made from "13" followed by
        // getRandomInt(9) is sent instead.
        final String applyPhone = !BaseUtil.getInstance().isPhone(phone) ? "13" +
                BaseUtil.getInstance().getRandomInt(9) : phone;
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_pin1.getText().toString().trim().length() != 6 && et_pin2.getText().toString().trim().length() != 6) {
                    ToastUtil.getInstance().showMsg("密码长度只能为6位");
                } else if (!et_pin1.getText().toString().trim().equals(et_pin2.getText().toString().trim())) {
                    ToastUtil.getInstance().showMsg("对不起，您两次输入的密码不一致");
                } else {
                    // A fresh loading dialog is stored in the shared field, so the callbacks below
                    // dismiss the one created by this submit.
                    dialog = new LoadingDialog(activity, "证书申请中");
                    dialog.show();
                    XinAnUtil.getInstance().applyCerNoPage(activity, name, cerNo, applyPhone, et_pin2.getText().toString(), new MessageCallback<String, String>() {
                        @Override
                        public void success(String msg) {
                            // Both outcomes close the loading and PIN dialogs before continuing,
                            // so the form never stays open after a reply.
                            dialog.dismiss();
                            alertDialog.cancel();
                            // The ID number is reported as paperNumber, with applyType "1" for
                            // this route.
                            applyCACallback(areaCode, cerNo, "1", callback);
                        }

                        @Override
                        public void fail(String msg) {
                            dialog.dismiss();
                            alertDialog.cancel();
                            // The XinAn error message reaches the caller unchanged, and the server
                            // is not notified.
                            callback.fail(msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * 申请证书成功后的回调
     */
    private void applyCACallback(String areaCode, String paperNumber, String applyType, final MessageCallback<String, String> callback) {

        // The caller's callback gets success only when the response JSON has success true. A false
        // flag goes to fail with the server's "msg"; a parse error, server error (what 2) or
        // network error goes to fail with its own message.
        String url = AppUtils.getInstance().getAppserver(areaCode) + Api.APPLY_CER_CALLBACK;
        // Form fields: the ID number, an applySign that is always "1", and applyType, which is "1"
        // from the XinAn route and "2" from the BJCA route.
        HashMap<String, String> map = new HashMap<>();
        map.put("paperNumber", paperNumber);
        map.put("applySign", "1");
        map.put("applyType", applyType);
        // doVolley reports through this Handler; what 1 carries the response body under "value",
        // and the Handler runs on the calling thread's Looper.
        AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Logs on every outcome, so the value may be null for the error codes.
                LogUtil.e("申请证书成功后的回调：" + msg.getData().getString("value"));
                switch (msg.what) {
                    case 1: {
                        String info = msg.getData().getString("value");
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            // A reply with no success field is treated as a failure.
                            boolean success = jsonObject.optBoolean("success", false);
                            if (success) {
                                callback.success("证书申请成功");
                            } else {
                                callback.fail(jsonObject.optString("msg", "证书同步失败"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.fail("数据异常,证书同步失败");
                        }
                        break;
                    }
                    case 2: {
                        callback.fail("服务器异常,证书同步失败");
                        break;
                    }
                    default: {
                        callback.fail("网络异常,证书同步失败");
                    }
                }
                // Returning true marks the message as handled.
                return true;
            }
        }));
    }

    /**
     * 北京CA申领
     */
    private void applyBjca(Activity activity, final String areaCode, String name, final String cerNo, String phone, final MessageCallback<String, String> callback) {
        // The endpoint is built from the area's app server plus Api.PROJECT_NAME, and an empty
        // string is passed as the sixth argument.
        BjcaUtil.Companion.getUtil().applyBjcaCert(AppUtils.getInstance().getAppserver(areaCode) + Api.PROJECT_NAME,
                activity, name, cerNo, phone, "", new MessageCallback<String, String>() {
                    @Override
                    public void success(String msspId) {
                        // As for XinAn, the backend is told about the new certificate, here with applyType "2".
                        applyCACallback(areaCode, cerNo, "2", callback);
                    }

                    @Override
                    public void fail(String msg) {
                        // The BJCA error message reaches the caller unchanged, and the server is
                        // not notified.
                        callback.fail(msg);
                    }
                });
    }
}

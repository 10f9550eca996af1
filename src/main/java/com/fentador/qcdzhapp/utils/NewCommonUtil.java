/*
 * Wraps the app's server calls for PDF signing, real-name records and SMS checks. Each public
 * method builds a parameter map, hands it to AppUtils (doVolley or upLoadFile) with a Handler, and
 * turns the reply message into a MessageCallback or CheckRealCallBack result. A message whose what
 * is 1 carries the response body under the "value" key; for other codes the same key is read as an
 * error text, or progress for uploads. The certificate checks chain calls: authStatus runs
 * certIsTerm (getValidTerm then getCurrentTime) when the show_cert_date preference is set, and
 * falls back to authUseful (getAuthInfo then getCurrentTime). Every Handler is created without an
 * explicit Looper, so these methods must be called from a thread that has one, and callbacks run
 * on that thread.
 */
package com.fentador.qcdzhapp.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.PdfInfoBean;
import com.fentador.qcdzhapp.bean.ValidDateBean;
import com.fentador.qcdzhapp.callback.CheckRealCallBack;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.enums.CertResult;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 网络请求工具
 */
public class NewCommonUtil {
    /**
     * Lazily created single instance; getInstance is synchronized so concurrent first calls still
     * create only one.
     */
    private static NewCommonUtil util;

    private NewCommonUtil() {
    }

    public static synchronized NewCommonUtil getInstance() {
        if (util == null) {
            util = new NewCommonUtil();
        }
        return util;
    }


    /**
     * Asks the server for the PDF item tied to sendMsgId; randomCode is sent only when non-empty.
     * A reply counts as success only if its success flag is true and its "object" field is a
     * non-empty string, which Gson turns into the PdfInfoBean; a missing flag reads as false.
     */
    public void getPdfVersion(String server, String sendMsgId, String randomCode, final MessageCallback<PdfInfoBean, String> callback) {
        String url = server + "/getUpLoadDatumItemBySendMsgId.action";
        HashMap<String, String> map = new HashMap<>(2);
        map.put("sendMsgId", sendMsgId);
        if (!TextUtils.isEmpty(randomCode)) {
            map.put("randomCode", randomCode);
        }
        AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                if (msg.what == 1) {
                    // Exception rather than JSONException is caught, so a Gson failure on the
                    // object field also ends in the format-error fail.
                    try {
                        JSONObject json = new JSONObject(value);
                        String resultObj = json.optString("object");
                        if (json.optBoolean("success", false) && !TextUtils.isEmpty(resultObj)) {
                            PdfInfoBean bean = new Gson().fromJson(resultObj, PdfInfoBean.class);
                            callback.success(bean);
                        } else {
                            callback.fail(json.optString("msg", "获取PDF版本信息失败"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.fail("数据格式异常，获取PDF版本信息失败");
                    }
                } else {
                    // A failed request passes its own text on, or the default when the value key
                    // is absent.
                    callback.fail(value == null ? "获取PDF版本信息失败" : value);
                }
                return true;
            }
        }));
    }

    /**
     * 提交pdf签名到数据中心
     *
     * @param signWay    签名方式
     */
    public void submitPdf(Context context, String server, String filePath,
                          String sendMsgId, String randomCode, String pdfVersion,
                          String signWay, final MessageCallback<String, String> callback) {

        // The signed PDF at filePath is sent as a one-file multipart upload under the field name
        // uploadfile, together with sendMsgId, signWay, pdfVersion and, when non-empty,
        // randomCode.
        String url = server + "/xaSignSave.action";

        HashMap<String, String> map = new HashMap<>(4);
        map.put("sendMsgId", sendMsgId);
        map.put("signWay", signWay);
        map.put("pdfVersion", pdfVersion);
        if (!TextUtils.isEmpty(randomCode)) {
            map.put("randomCode", randomCode);
        }
        File file = new File(filePath);
        List<File> files = new ArrayList<>();
        files.add(file);
        AppUtils.getInstance().upLoadFile(context, url, files, map, "uploadfile", new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject json = new JSONObject(value);
                            // getString returns the success value as text, so a JSON boolean true
                            // matches "true"; a missing success key throws JSONException and is
                            // reported as a data error.
                            String result = json.getString("success");
                            if ("true".equals(result)) {
                                callback.success("文件上传成功");
                            } else {
                                // A failed reply must carry msg, otherwise getString throws and
                                // the catch reports a data error instead.
                                callback.fail(json.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.fail("数据异常");
                        }
                        break;
                    // Progress messages only log and never reach the callback; code 3 is the
                    // upload failure, and codes other than 1, 2 and 3 produce no callback.
                    case 2:
                        float progress = msg.getData().getFloat("progress");
                        LogUtil.e("上传进度：" + progress);
                        break;
                    case 3:
                        callback.fail("签章上传失败");
                        break;
                }
                return true;
            }
        }));
    }


    /**
     * 证书是否有效
     */
    public void authUseful(String server, String name, String cerNo, String encryptedCerNo, String encrTranFlag, final MessageCallback<CertResult, CertResult> callback) {
        LogUtil.i("验证认证有效期");
        long validate_time;
        try {
            // The validate_time preference is in minutes and is turned into milliseconds, e.g.
            // "30" gives 30 * 60 * 1000 = 1,800,000 ms. A non-numeric value falls back to 0, which
            // fails the check below for any record not dated in the future.
            validate_time = Long.parseLong(SystemUtil.getSharedString("validate_time", "0")) * 60 * 1000;
        }catch (Exception e){
            e.printStackTrace();
            validate_time = 0;
        }
        final long validateTime = validate_time;
        getAuthInfo(server,name, cerNo, encryptedCerNo, encrTranFlag, new CheckRealCallBack() {
            @Override
            public void success(final String phone, final long time) {
               // The server time reply is not used in the comparison; that request only has to
               // succeed, and its failure reports CERT_NULL. The record's age is measured against
               // the device clock.
               getCurrentTime(server, new MessageCallback<String, String>() {
                   @Override
                   public void success(String currentTime) {
                       try {
                           // time is the record's timestamp in milliseconds from getAuthInfo; e.g.
                           // a record 10 minutes old gives between = 600,000, under a 1,800,000
                           // window, so CERT_USEFUL is returned with the time and phone.
                           long between = System.currentTimeMillis() - time;
                           if (validateTime > between) {
                               CertResult result = CertResult.CERT_USEFUL;
                               result.setTime(time);
                               result.setPhone(phone);
                               callback.success(result);
                           } else {
                               // An expired record still reports its phone.
                               CertResult result = CertResult.CERT_UNUSEFUL;
                               result.setPhone(phone);
                               callback.fail(result);
                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                           callback.fail(CertResult.CERT_NULL);
                       }
                   }

                   @Override
                   public void fail(String result) {
                       callback.fail(CertResult.CERT_NULL);
                   }
               });

            }

            @Override
            public void fail(String result) {
                // Any lookup failure, including having no record, maps to CERT_NULL.
                callback.fail(CertResult.CERT_NULL);
            }
        });
    }

    /**
     * Fetches the offline registration data whose validEndTime certIsTerm checks. The certificate
     * number is RSA-encoded with EncodeUtil and the flag is sent along when encrTranFlag is
     * non-empty and SystemUtil.isContains("2", encrTranFlag) holds; otherwise it goes in plain. An
     * encryptedCerNo is added when present.
     */
    private void getValidTerm(String server, String certNo, String encryptedCertNo, String encrTranFlag, final MessageCallback<ValidDateBean, String> callback) {
        //取基本信息
        String url = AppUtils.getInstance().getFullUrl(server, "getOfflineRegAuth");
        HashMap<String, String> hashMap = new HashMap<>(1);
        if (!TextUtils.isEmpty(encrTranFlag) && SystemUtil.isContains("2", encrTranFlag)) {
            hashMap.put("cerNo", EncodeUtil.numberRsaEncode(certNo));
            hashMap.put("encrTranFlag", encrTranFlag);
        } else {
            hashMap.put("cerNo", certNo);
        }
        if (!TextUtils.isEmpty(encryptedCertNo)) {
            hashMap.put("encryptedCerNo", encryptedCertNo);
        }
        LogUtil.e("有效期地址：" + url);
        LogUtil.e("有效期参数：" + hashMap.toString());
        AppUtils.getInstance().doVolley(url, hashMap, new Handler(msg -> {
            String value = msg.getData().getString("value");
            LogUtil.e("有效期限：" + value);
            if (msg.what == 1) {
                ValidDateBean validDateBean = null;
                try {
                    validDateBean = new Gson().fromJson(value, ValidDateBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // A Gson syntax error leaves the bean null, and Gson also returns null for an
                // empty body, so both end in the generic failure.
                if (validDateBean == null) {
                    callback.fail("获取基本信息失败");
                } else if(validDateBean.isSuccess()) {
                    // Success also requires a data part, since certIsTerm reads getData() without
                    // a null check.
                    if(validDateBean.getData() != null) {
                        callback.success(validDateBean);
                    } else {
                        callback.fail("数据丢失");
                    }
                } else {
                    String msg1 = validDateBean.getMsg();
                    callback.fail(msg1 == null ? "获取基本信息失败" : msg1);
                }
            } else {
                callback.fail(value);
            }
            return true;
        }));
    }

    /**
     * 证书是否过期
     */
    private void certIsTerm(String server, String certNo, String encryptedCertNo, String encrTranFlag, final MessageCallback<String, String> callback) {
        // Passes when the validity end from getValidTerm, plus one day, still lies after the
        // server time.
        getValidTerm(server, certNo, encryptedCertNo, encrTranFlag, new MessageCallback<ValidDateBean, String>() {
            @Override
            public void success(ValidDateBean validDateBean) {
                String validEndTime = validDateBean.getData().getValidEndTime();
                if (TextUtils.isEmpty(validEndTime)) {
                    callback.fail("获取认证信息失败");
                } else {
                    getCurrentTime(server, new MessageCallback<String, String>() {
                        @Override
                        public void success(String currentTime) {
                            LogUtil.e("实名认证有效期：" + validEndTime + "，系统时间：" + currentTime);
                            // validEndTime is in milliseconds and currentTime in seconds, so the
                            // end is scaled to seconds and 86,400 s (one day) is added. For
                            // example, an end of 1,000,000,000 ms is 1,000,000 s, plus 86,400
                            // gives 1,086,400, and a current time of 1,080,000 leaves 6,400 > 0,
                            // so the result is valid. Both strings must parse as longs.
                            Long term = (Long.valueOf(validEndTime) / 1000) + (24 * 60 * 60) - Long.valueOf(currentTime);
                            if (term > 0) {
                                callback.success("有效期内");
                            } else {
                                callback.fail("实名认证已失效");
                            }
                        }

                        @Override
                        public void fail(String result) {
                            // Without server time the device clock is used and no extra day is
                            // added, so the same end passes only while the device time is still
                            // before it.
                            Long term = (Long.valueOf(validEndTime) / 1000) - (System.currentTimeMillis() / 1000);
                            if (term > 0) {
                                callback.success("有效期内");
                            } else {
                                callback.fail("实名认证已失效");
                            }
                        }
                    });

                }
            }

            @Override
            public void fail(String result) {
                // Any getValidTerm failure is reported with this one text, dropping the server's
                // message.
                callback.fail("获取认证信息失败");
            }
        });
    }

    /**
     * 综合证书状态
     */
    public void authStatus(String server, String name, String cerNo, String encryptedCerNo, String encrTranFlag, final MessageCallback<String, String> callback) {
        // With show_cert_date on, a certificate still in its term succeeds at once with an empty
        // string rather than a phone, and the timed real-name record is tried only when that term
        // check fails. With it off, only the record is checked. In both cases a record success
        // passes the record's phone.
        if (SystemUtil.getSharedBoolean("show_cert_date", false)) {
            certIsTerm(server, cerNo, encryptedCerNo, encrTranFlag, new MessageCallback<String, String>() {
                @Override
                public void success(String result) {
                    callback.success("");
                }

                @Override
                public void fail(String result) {
                    authUseful(server, name, cerNo, encryptedCerNo, encrTranFlag, new MessageCallback<CertResult, CertResult>() {
                        @Override
                        public void success(CertResult result) {
                            callback.success(result.getPhone());
                        }

                        @Override
                        public void fail(CertResult result) {
                            // CERT_NULL covers having no record and any lookup or time failure;
                            // CERT_UNUSEFUL means a record older than the validate_time window.
                            switch (result) {
                                case CERT_NULL:
                                    callback.fail("没有认证过，请认证");
                                    break;
                                case CERT_UNUSEFUL:
                                    callback.fail("认证超时，请重新认证");
                                    break;
                                default:
                                    callback.fail("请认证");
                                    break;
                            }
                        }
                    });
                }
            });
        } else {
            authUseful(server, name, cerNo, encryptedCerNo, encrTranFlag, new MessageCallback<CertResult, CertResult>() {
                @Override
                public void success(CertResult result) {
                    callback.success(result.getPhone());
                }

                @Override
                public void fail(CertResult result) {
                    switch (result) {
                        case CERT_NULL:
                            callback.fail("没有认证过，请认证");
                            break;
                        case CERT_UNUSEFUL:
                            callback.fail("认证超时，请重新认证");
                            break;
                        default:
                            callback.fail("请认证");
                            break;
                    }
                }
            });
        }
    }

    /**
     * 综合证书状态,不需要重新认证
     */
    public void authStatusOld(String server, String name, String cerNo, final MessageCallback<String, String> callback) {
        // Unlike authStatus, the record's timestamp is not checked against validate_time and no
        // encryption flag or encrypted number is sent. Only the existence of a record decides,
        // plus the term check when show_cert_date is on.
        getAuthInfo(server, name, cerNo, "", "", new CheckRealCallBack() {
            @Override
            public void success(final String phone, long time) {
                LogUtil.e(phone + SystemUtil.getSharedBoolean("show_cert_date", false));
                if (SystemUtil.getSharedBoolean("show_cert_date", false)) {
                    certIsTerm(server, cerNo, "", "", new MessageCallback<String, String>() {
                        @Override
                        public void success(String result) {
                            callback.success(phone);
                        }

                        @Override
                        public void fail(String result) {
                            // A term failure passes certIsTerm's text through unchanged.
                            callback.fail(result);
                        }
                    });
                } else {
                    callback.success(phone);
                }
            }

            @Override
            public void fail(String result) {
                callback.fail(result);
            }
        });


    }


    /**
     * 查询实名信息
     */
    public void getAuthInfo(String server, String name, String cerNo, String encryptedCerNo, String encrTranFlag, final CheckRealCallBack callback) {
        // Queries the real-name record for a name and number, using the same encryption choice as
        // getValidTerm but sending the values under paperNumber and encryptedPaperNumber.
        String url = AppUtils.getInstance().getFullUrl(server, "smrzcx");
        HashMap<String, String> hashMap = new HashMap<>(2);
        hashMap.put("name", name);
        if (!TextUtils.isEmpty(encrTranFlag) && SystemUtil.isContains("2", encrTranFlag)) {
            hashMap.put("paperNumber", EncodeUtil.numberRsaEncode(cerNo));
            hashMap.put("encrTranFlag", encrTranFlag);
        } else {
            hashMap.put("paperNumber", cerNo);
        }
        if (!TextUtils.isEmpty(encryptedCerNo)) {
            hashMap.put("encryptedPaperNumber", encryptedCerNo);
        }
        // Handler() binds to the calling thread's Looper and overrides handleMessage instead of
        // taking a Callback; the default branch covers every code other than 1.
        AppUtils.getInstance().doVolley(url, hashMap, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                switch (msg.what) {
                    case 1:
                        try {
                            LogUtil.e("实名情况：" + value);
                            JSONObject object = new JSONObject(value);
                            boolean success = object.optBoolean("success");
                            if (success) {
                                // certification holds nested JSON text. When it is missing,
                                // optString gives an empty string, new JSONObject throws, and the
                                // catch reports an abnormal record.
                                String certification = object.optString("certification");
                                JSONObject authJson = new JSONObject(certification);
                                String timestamp = authJson.optString("timestamp");
                                // The timestamp is converted by BaseUtil with the pattern
                                // yyyy-MM-dd HH:mm:ss; authUseful subtracts the result from
                                // System.currentTimeMillis, so it is used as milliseconds.
                                long time = BaseUtil.getInstance().getTime(timestamp, "yyyy-MM-dd HH:mm:ss");
                                String phone = authJson.optString("phone");
                                callback.success(phone, time);
                            } else {
                                callback.fail("无实名认证信息");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.fail("实名信息异常");
                        }
                        break;
                    default:
                        callback.fail(value == null ? "网络异常" : value);
                }

            }
        });
    }

    /**
     * 短信验证弹框
     */
    public void checkPhoneCode(final Context mContext, final String server, final String phoneNumber, final String encryptedPhone,
                               String encrTranFlag, final MessageCallback<String, String> callback) {
        // Shows a code entry dialog built from dialog_edit; touching outside does not dismiss it,
        // and the back key is handled below.
        View view = View.inflate(mContext, R.layout.dialog_edit, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .create();
        alertDialog.setView(view);
        final EditText editText = view.findViewById(R.id.et_num);
        Button btnSubmit = view.findViewById(R.id.btn_submit);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        alertDialog.setCanceledOnTouchOutside(false);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = editText.getText().toString().trim();
                // An empty code reports fail but leaves the dialog open, so callback.fail can fire
                // several times before a final result and callers must tolerate that.
                if (TextUtils.isEmpty(code)) {
                    callback.fail("验证码不可为空");
                } else {
                    final LoadingDialog dialog = new LoadingDialog(mContext, "短信验证中");
                    dialog.show();
                    // These six arguments select the overload that takes the flag directly, in the
                    // order server, phone, code, flag, encrypted phone.
                    checkCode(server, phoneNumber, code, encrTranFlag, encryptedPhone, new MessageCallback<String, String>() {
                        @Override
                        public void success(String result) {
                            dialog.cancel();
                            alertDialog.cancel();
                            callback.success(result);
                        }

                        @Override
                        public void fail(String result) {
                            // On failure only the loading dialog closes, so the user can enter the
                            // code again.
                            dialog.cancel();
                            callback.fail(result);
                        }
                    });
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                callback.fail("验证取消");
            }
        });
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed by returning true; on its release it closes the
                // dialog and reports a cancel, as the cancel button does.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        alertDialog.cancel();
                        callback.fail("验证取消");
                    }
                    return true;
                }
                return false;
            }
        });
        alertDialog.show();
    }

    /**
     * Looks up the encryption flag for the usi / UserSensitiveInfo entry through CommonUtil, then
     * runs the six-argument check with it. The lookup's fail branch does nothing, so no callback
     * fires in that case.
     */
    private void checkCode(final String server, final String phone, final String code, String encryptedPhone, final MessageCallback<String, String> callback) {
        CommonUtil.getInstance().getEncrTranFlag("usi", "UserSensitiveInfo", new MessageCallback<String, String>() {
            @Override
            public void success(String result) {
                checkCode(server, phone, code, result, encryptedPhone, callback);
            }

            @Override
            public void fail(String result) {

            }
        });
    }

    /**
     * 短信验证校验
     */
    private void checkCode(String server, String phone, final String code, String encrTranFlag, String encryptedPhone, final MessageCallback<String, String> callback) {
        // Checks the SMS code at qmdxjy. Unlike the certificate lookups, the phone is RSA-encoded
        // when SystemUtil.isContains("1,2", encrTranFlag) holds, and the encrypted phone and
        // captcha code are always added after it.
        String url = AppUtils.getInstance().getFullUrl(server, "qmdxjy");
        HashMap<String, String> hashMap = new HashMap<>(2);
        if (!TextUtils.isEmpty(encrTranFlag) && SystemUtil.isContains("1,2", encrTranFlag)) {
            hashMap.put("phone", EncodeUtil.numberRsaEncode(phone));
            hashMap.put("encrTranFlag", encrTranFlag);
        } else {
            hashMap.put("phone", phone);
        }
        if (!TextUtils.isEmpty(encryptedPhone)) {
            hashMap.put("encryptedPhone", encryptedPhone);
        }
        hashMap.put("captchaCode", code);
        LogUtil.e("" + hashMap.toString());
        AppUtils.getInstance().doVolley(url, hashMap, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                switch (msg.what) {
                    case 1:
                        LogUtil.e("短信检验返回值：" + value);
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            boolean success = jsonObject.optBoolean("success");
                            if (callback == null) {
                                return;
                            } else if (success) {
                                callback.success("短信校验成功！");
                            } else {
                                // A rejected code passes the server's msg when present, else the
                                // default text.
                                callback.fail(jsonObject.optString("msg", "短信校验失败"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.fail("系统异常，请联系管理员！");
                        }
                        break;
                    default:
                        callback.fail(value == null ? "网络异常，请稍后再试！" : value);
                }
            }
        });
    }


    /*
     * 获取系统时间
     *
     * */
    public void getCurrentTime(String serverUrl, final MessageCallback<String, String> callback) {
        String url;
        // When the server URL ends with Api.PROJECT_NAME, that name is removed before
        // Api.CLIENT_TIME is appended. String.replace removes every occurrence, not only the
        // trailing one, and serverUrl must not be null.
        if(serverUrl.endsWith(Api.PROJECT_NAME)) {
            url = serverUrl.replace(Api.PROJECT_NAME, "") + Api.CLIENT_TIME;
        } else {
            url = serverUrl + Api.CLIENT_TIME;
        }
        AppUtils.getInstance().doVolley(url, null, new Handler(msg -> {
            String value = msg.getData().getString("value");
            if (msg.what == 1) {
                try {
                    JSONObject json = new JSONObject(value);
                    if (json.optBoolean("success", false)) {
                        // currentTime is in seconds, as certIsTerm expects; if the field is
                        // missing, the device clock in seconds is used instead.
                        callback.success(json.optString("currentTime", "" + System.currentTimeMillis() / 1000));
                    } else {
                        callback.fail(json.optString("msg", "获取系统时间失败"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.fail("获取系统时间失败，数据格式错误");
                }
            } else {
                // Unlike the other requests, a null error value is passed on as is.
                callback.fail(value);
            }
            return true;
        }));
    }

}

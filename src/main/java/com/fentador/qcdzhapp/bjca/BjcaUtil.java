package com.fentador.qcdzhapp.bjca;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.BJCARegistBean;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.results.GetUserListResult;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;
import cn.org.bjca.signet.component.core.enums.IdCardType;

/**
 * @Description: 北京CA证书工具：本地证书查询、设备校验、证书申请与找回
 * The certificate (the user's msspId and signing key) lives in the BJCA Signet SDK on this device;
 * the business server assigns msspIds and remembers which device holds each one. Used the Kotlin
 * way: {@code BjcaUtil.Companion.getUtil()}.
 */
public class BjcaUtil {

    public static final Companion Companion = new Companion();
    private static BjcaUtil util;

    /** Server methods (AppUtils.getFullUrl). */
    static final String APPLY = Api.BJCA;
    static final String FIND_BACK = "findBeiJinCA";
    static final String CHECK_DEVICE = "checkBeiJinCA";

    private BjcaUtil() {
    }

    public static final class Companion {
        private Companion() {
        }

        public BjcaUtil getUtil() {
            synchronized (BjcaUtil.class) {
                if (util == null) {
                    util = new BjcaUtil();
                }
                return util;
            }
        }
    }

    /**
     * 查找本地北京CA证书: success gets the msspId of the newest certificate on this device held
     * under name.
     */
    public void queryBjca(Activity activity, String name, MessageCallback<String, String> callback) {
        GetUserListResult result = SignetToolApi.getUserList(activity);
        if (!BjcaConatnt.INSTANCE.getSUCCESS_CODE().equals(result.getErrCode())) {
            callback.fail(result.getErrMsg());
            return;
        }
        String msspId = null;
        for (Map.Entry<String, String> user : result.getUserListMap().entrySet()) {
            if (!TextUtils.isEmpty(name) && name.equals(user.getValue())) {
                msspId = user.getKey();
            }
        }
        if (msspId == null) {
            callback.fail("本地未查询到北京CA证书");
        } else {
            callback.success(msspId);
        }
    }

    /**
     * 校验证书设备: asks the server whether msspId is still bound to this device (it is not after
     * the certificate was retrieved on another one).
     *
     * @param deviceId the device to check; empty for this device
     */
    public void compareDeviceId(String server, Activity activity, String msspId, String deviceId,
                                final MessageCallback<String, String> callback) {
        HashMap<String, String> map = new HashMap<>(2);
        map.put("msspId", msspId);
        map.put("deviceId", deviceOf(deviceId));
        request(AppUtils.getInstance().getFullUrl(server, CHECK_DEVICE), map, "证书设备校验失败", new MessageCallback<BJCARegistBean, String>() {
            @Override
            public void success(BJCARegistBean bean) {
                callback.success(bean.getMsg());
            }

            @Override
            public void fail(String msg) {
                callback.fail(msg);
            }
        });
    }

    /**
     * 申请北京CA证书: the server assigns the user's msspId and binds it to the device, then the SDK
     * makes the user's key here. success gets the msspId; when the user already holds a
     * certificate, fail gets the server's text, which then asks to retrieve it ("找回").
     *
     * @param deviceId the device the certificate is for; empty for this device
     */
    public void applyBjcaCert(String server, Activity activity, String name, String cerNo, String phone, String deviceId,
                              final MessageCallback<String, String> callback) {
        HashMap<String, String> map = new HashMap<>(4);
        map.put("name", name);
        map.put("cerNo", cerNo);
        map.put("phone", phone);
        map.put("deviceId", deviceOf(deviceId));
        obtainCert(AppUtils.getInstance().getFullUrl(server, APPLY), map, "证书申请失败", activity, name, IdCardType.SF, cerNo, callback);
    }

    /**
     * 找回北京CA证书: the server binds the user's existing msspId to this device, then the SDK makes
     * the user's key here. success gets the msspId.
     */
    public void findbackBjca(Activity activity, String server, String name, String cerNo, IdCardType type, String phone,
                             final MessageCallback<String, String> callback) {
        HashMap<String, String> map = new HashMap<>(5);
        map.put("name", name);
        map.put("cerNo", cerNo);
        map.put("cerType", type.name());
        map.put("phone", phone);
        map.put("deviceId", deviceOf(""));
        obtainCert(AppUtils.getInstance().getFullUrl(server, FIND_BACK), map, "证书找回失败", activity, name, type, cerNo, callback);
    }

    /**
     * Asks the server for the user's msspId, then puts the user's key on this device.
     */
    private void obtainCert(String url, HashMap<String, String> map, final String failText, final Activity activity,
                            final String name, final IdCardType type, final String cerNo,
                            final MessageCallback<String, String> callback) {
        request(url, map, failText, new MessageCallback<BJCARegistBean, String>() {
            @Override
            public void success(BJCARegistBean bean) {
                if (TextUtils.isEmpty(bean.getMsspId())) {
                    callback.fail(failText);
                    return;
                }
                SignetCoreApi.useCoreFunc(new RegisterCallBack(activity, bean.getMsspId(), name, type, cerNo) {
                    @Override
                    public void onRegisterResult(RegisterResult result) {
                        if (BjcaConatnt.INSTANCE.getSUCCESS_CODE().equals(result.getErrCode())) {
                            callback.success(result.getMsspID());
                        } else {
                            callback.fail(result.getErrMsg());
                        }
                    }
                });
            }

            @Override
            public void fail(String msg) {
                callback.fail(msg);
            }
        });
    }

    /**
     * Posts map to url; success gets the reply (success true), fail the server's msg or failText.
     */
    private void request(String url, HashMap<String, String> map, final String failText,
                         final MessageCallback<BJCARegistBean, String> callback) {
        LogUtil.e("北京CA请求：" + url + " " + map.toString());
        AppUtils.getInstance().doVolley(url, map, new Handler(Looper.getMainLooper(), msg -> {
            String value = msg.getData().getString("value");
            LogUtil.e("北京CA返回值：" + value);
            if (msg.what == 1) {
                BJCARegistBean bean;
                try {
                    bean = new Gson().fromJson(value, BJCARegistBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    bean = null;
                }
                if (bean == null) {
                    callback.fail("数据异常，" + failText);
                } else if (bean.isSuccess()) {
                    callback.success(bean);
                } else {
                    callback.fail(TextUtils.isEmpty(bean.getMsg()) ? failText : bean.getMsg());
                }
            } else {
                callback.fail(value == null ? "网络异常，" + failText : value);
            }
            return true;
        }));
    }

    private String deviceOf(String deviceId) {
        return TextUtils.isEmpty(deviceId) ? BaseUtil.getInstance().getDeviceId() : deviceId;
    }
}

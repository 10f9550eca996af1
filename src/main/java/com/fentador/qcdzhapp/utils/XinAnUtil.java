/*
 * Wraps a certificate SDK built by ClientSDKFactory to look up, apply for and sign with a user's
 * certificate, and reports each outcome through a MessageCallback as a success or failure string.
 * The shared-preference flag "one_xinAn" picks the identifier each SDK instance is created with:
 * the device id when set, otherwise cerNo. queryXinAnCer first asks for READ_PHONE_STATE, then
 * reads the local certificate, compares its field 17 with cerNo and, under the flag, checks its
 * field 2 against the cloud serial; if that lookup fails under the flag, it falls back to
 * queryByCerNo. The query and apply methods create their own instance and release it in the SDK
 * callback, while the two sign methods use an instance the caller passes in and collect a PIN
 * through a popup before signing.
 */
package com.fentador.qcdzhapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.akai.cert.util.ReadCert;
import com.hnxaca.hnxacasdk.ClientSDKBase;
import com.hnxaca.hnxacasdk.ClientSDKFactory;
import com.hnxaca.hnxacasdk.bean.UserCertInfo;
import com.hnxaca.hnxacasdk.enums.SoftKeySuppliers;
import com.hnxaca.hnxacasdk.interfaces.ClientCertOperateCallback;
import com.hnxaca.hnxacasdk.interfaces.ClientCertSignCallback;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.bean.Constant;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.weigt.PassWordInputEdit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the singleton reference this class keeps no fields, so calls share no state through
 * the object; each query or apply call builds its own SDK instance, handler and answered flag.
 */
public class XinAnUtil {
    private final static String TAG = "XinAnUtil";
    /**
     * Set lazily by getInstance and never cleared.
     */
    private static XinAnUtil util;

    private XinAnUtil() {
    }

    /**
     * Synchronized so that two threads making the first call at once still end up with a single
     * instance.
     */
    public synchronized static XinAnUtil getInstance() {
        if (util == null) {
            util = new XinAnUtil();
        }
        return util;
    }

    /**
     * 查询数字证书，用于判断是否有数字证书
     *
     * @param context
     * @param userName
     * @param cerNo
     * @param callback
     */
    public void queryXinAnCer(Context context, String userName, String cerNo, MessageCallback<String, String> callback) {
        // The lookup runs only inside onGranted.
        Acp.getInstance(context).request(new AcpOptions.Builder().setPermissions(Manifest.permission.READ_PHONE_STATE).build(), new AcpListener() {
            @Override
            public void onGranted() {
                // Read once when permission is granted; it sets both the identifier used to create
                // the SDK instance and whether the cloud serial check and the queryByCerNo
                // fallback run.
                boolean one = SystemUtil.getSharedBoolean("one_xinAn", false);
                ClientSDKBase xinAnSDK;
                if (one) {
                    String uuid = BaseUtil.getInstance().getDeviceId();

                    LogUtil.e("查询的uuid：" + uuid);
                    xinAnSDK = ClientSDKFactory.INSTANCE.createClientSDKInstance(context, Constant.AX_APPKEY, uuid, SoftKeySuppliers.ZY);
                } else {
                    xinAnSDK = ClientSDKFactory.INSTANCE.createClientSDKInstance(context, Constant.AX_APPKEY, cerNo, SoftKeySuppliers.ZY);
                }
                xinAnSDK.isShowLoadingPage(false);
                // A no-argument Handler binds to the looper of the thread that runs onGranted, so
                // every result posted through it, and the timeout, reaches the callback on that
                // thread.
                Handler handler = new Handler();
                // This is the 30 s timeout, and it reports failure once. The handler is cleared
                // first so nothing else still queued on it runs after the timeout, and an SDK
                // answer that comes later is dropped.
                AtomicBoolean answered = new AtomicBoolean();
                handler.postDelayed(() -> {
                    handler.removeCallbacksAndMessages(null);
                    if (answered.compareAndSet(false, true)) {
                        callback.fail("证书查询超时");
                    }
                }, 30000L);
                // The current time in milliseconds, as text, serves as the request id for the
                // certificate lookup.
                xinAnSDK.getCertNoPage(System.currentTimeMillis() + "", 2, (interfaceId, eventId, resultCode, resultDesc, cert) -> {
                    handler.removeCallbacksAndMessages(null);
                    // When the timeout has already reported failure, the instance is still
                    // released, but the late answer never reaches the callback.
                    if (!answered.compareAndSet(false, true)) {
                        xinAnSDK.release();
                        return;
                    }
                    if ("0".equals(resultCode)) {
                        // Field 17 of the returned certificate must equal cerNo for the lookup to
                        // count; field 2 is kept so it can be compared with the cloud serial under
                        // the flag.
                        String localCerNo = ReadCert.getCertInfo(cert, 17);
                        String localSignNo = ReadCert.getCertInfo(cert, 2);
                        if (TextUtils.equals(cerNo, localCerNo)) {
                            //判断是否是一人一码
                            if (one) {
                                // The cloud serial lookup is keyed by cerNo and userName, not by
                                // the device id the instance was created with.
                                UserCertInfo info = new UserCertInfo();
                                info.setCardNum(cerNo);
                                info.setUserName(userName);
                                xinAnSDK.getLastCertSN(System.currentTimeMillis() + "", info, new ClientCertOperateCallback() {
                                    @Override
                                    public void resultCallback(String interfaceId, String eventId, String resultCode, String resultDesc, String certSnData) {
                                        // Released at the start of the callback, so every branch
                                        // below, including the JSON failure, has already freed the
                                        // instance.
                                        xinAnSDK.release();
                                        LogUtil.e("获取最新证书信息：" + interfaceId + "，" + eventId + "，" + resultCode + "，" + resultDesc + "，" + certSnData);
                                        if ("0".equalsIgnoreCase(resultCode)) {
                                            JSONObject jsonObject = null;
                                            try {
                                                jsonObject = new JSONObject(certSnData);
                                                String cloudNo = jsonObject.optString("sign_sn", "");
                                                LogUtil.e("本地证书编号：" + localSignNo + "，云端编号：" + cloudNo);
                                                // An empty cloud serial or the literal text "null"
                                                // counts as no serial and gives success; otherwise
                                                // the comparison ignores case, so local "abc" and
                                                // cloud "ABC" succeed while local "abc" and cloud
                                                // "abd" fail with the expired message.
                                                if (!TextUtils.isEmpty(cloudNo) && !TextUtils.equals("null", cloudNo) && !localSignNo.equalsIgnoreCase(cloudNo)) {
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            callback.fail("证书已失效,请重新申请");
                                                        }
                                                    });
                                                } else {
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            callback.success(cert);
                                                        }
                                                    });
                                                }
                                            } catch (JSONException e) {
                                                // Unparsable certSnData is reported as a generic
                                                // data error rather than passed through.
                                                e.printStackTrace();
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        callback.fail("数据异常，请稍后再试");
                                                    }
                                                });
                                            }
                                        } else {
                                            // A non-"0" code from the serial lookup hands the
                                            // SDK's own resultDesc to the caller.
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.fail(resultDesc);
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                // Without the flag, a matching field 17 is enough for success and
                                // no cloud check is made.
                                xinAnSDK.release();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.success(cert);
                                    }
                                });
                            }
                        } else {
                            // The lookup worked but found a certificate for a different number, so
                            // the caller is told to apply.
                            xinAnSDK.release();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.fail("未查询到证书,马上申请");
                                }
                            });
                        }
                    } else {
                        // The lookup itself returned a non-"0" code.
                        xinAnSDK.release();
                        if (one) {
                            // Under the flag, a failed device-keyed lookup is retried with an
                            // instance keyed by cerNo; the same callback is handed over, and
                            // queryByCerNo starts its own 30 s timeout.
                            queryByCerNo(context, userName, cerNo, callback);
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.fail("未查询到证书,马上申请");
                                }
                            });
                        }
                    }

                });

            }

            @Override
            public void onDenied(List<String> list) {
                // On denial only a toast is shown and the callback is never called, so the caller
                // gets no result.
                ToastUtil.getInstance().showMsg("必要权限被拒绝，请允许再重试");
            }
        });
    }

    /**
     * Fallback lookup keyed by cerNo: it makes no field comparison, so any "0" result counts as
     * success.
     */
    private void queryByCerNo(Context context, String userName, String cerNo, MessageCallback<String, String> callback) {
        ClientSDKBase xinAnSDK = ClientSDKFactory.INSTANCE.createClientSDKInstance(context, Constant.AX_APPKEY, cerNo, SoftKeySuppliers.ZY);
        xinAnSDK.isShowLoadingPage(false);
        Handler handler = new Handler();
        // An SDK answer that comes after the timeout is dropped.
        AtomicBoolean answered = new AtomicBoolean();
        handler.postDelayed(() -> {
            handler.removeCallbacksAndMessages(null);
            if (answered.compareAndSet(false, true)) {
                callback.fail("证书查询超时");
            }
        }, 30000L);
        xinAnSDK.getCertNoPage(System.currentTimeMillis() + "", 2, (interfaceId, eventId, resultCode, resultDesc, cert) -> {
            handler.removeCallbacksAndMessages(null);
            // Here release comes before the answered check, so the instance is freed whether the
            // answer is on time or late.
            xinAnSDK.release();
            if (!answered.compareAndSet(false, true)) {
                return;
            }
            if ("0".equals(resultCode)) {
                // On success cerNo is stored under "xinAn_yet" before the callback is posted.
                SystemUtil.setSharedString("xinAn_yet", cerNo);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.success(cert);
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.fail("未查询到证书");
                    }
                });
            }
        });
    }

    /**
     * 申请证书
     *
     * @param context
     * @param userName
     * @param cerNo
     * @param phone
     * @param callback
     */
    public void applyCerWithPinPage(Context context, String userName, String cerNo, String phone, MessageCallback<String, String> callback) {
        // Same identifier choice as the query path; the SDK page itself collects the PIN here.
        boolean one = SystemUtil.getSharedBoolean("one_xinAn", false);
        ClientSDKBase xinAnSDK;
        if (one) {
            String uuid = BaseUtil.getInstance().getDeviceId();
            xinAnSDK = ClientSDKFactory.INSTANCE.createClientSDKInstance(context, Constant.AX_APPKEY, uuid, SoftKeySuppliers.ZY);
        } else {
            xinAnSDK = ClientSDKFactory.INSTANCE.createClientSDKInstance(context, Constant.AX_APPKEY, cerNo, SoftKeySuppliers.ZY);
        }
        xinAnSDK.isShowLoadingPage(false);
        UserCertInfo info = new UserCertInfo();
        info.setUserName(userName);
        info.setCardNum(cerNo);
        info.setMobilePhone(phone);
        // The callback runs straight from the SDK callback, not through a Handler, so the caller's
        // code runs on whatever thread the SDK answers on.
        xinAnSDK.applyCertWithSetPinPage(info, (signSn, resultCode, resultMsg, cert) -> {
            xinAnSDK.release();
            LogUtil.e("申请证书的返回值：" + signSn + "--" + resultCode + "--" + resultMsg + "--" + cert);
            if ("0".equals(resultCode)) {
                callback.success("申请成功");
            } else {
                // The failure message is fixed; signSn, resultMsg and cert only go to the log.
                callback.fail("申请失败");
            }
        });
    }

    /**
     * 申请证书
     *
     * @param context
     * @param userName
     * @param cerNo
     * @param phone
     * @param callback
     */
    public void applyCerNoPage(Context context, String userName, String cerNo, String phone, String pin, MessageCallback<String, String> callback) {
        // Variant that takes the PIN from the caller instead of an SDK page.
        boolean one = SystemUtil.getSharedBoolean("one_xinAn", false);
        ClientSDKBase xinAnSDK;
        if (one) {
            String uuid = BaseUtil.getInstance().getDeviceId();
            xinAnSDK = ClientSDKFactory.INSTANCE.createClientSDKInstance(context, Constant.AX_APPKEY, uuid, SoftKeySuppliers.ZY);
            LogUtil.e("申请证书的uuid：" + uuid + "，申请证书的key：" + Constant.AX_APPKEY);
        } else {
            xinAnSDK = ClientSDKFactory.INSTANCE.createClientSDKInstance(context, Constant.AX_APPKEY, cerNo, SoftKeySuppliers.ZY);
            LogUtil.e("申请证书的cerNo：" + cerNo + "，申请证书的key：" + Constant.AX_APPKEY);
        }
        xinAnSDK.isShowLoadingPage(false);
        UserCertInfo info = new UserCertInfo();
        info.setUserName(userName);
        info.setCardNum(cerNo);
        info.setMobilePhone(phone);
        // The flag is read a second time here; under it, frozenInAllCertKey must answer before the
        // application starts, and its five result values are only logged, so the application goes
        // ahead whatever they hold.
        if (SystemUtil.getSharedBoolean("one_xinAn", false)) {
            xinAnSDK.frozenInAllCertKey(System.currentTimeMillis() + "", info, new ClientCertOperateCallback() {
                @Override
                public void resultCallback(String s, String s1, String s2, String s3, String s4) {
                    LogUtil.e("冻结证书的返回值：s:" + s + "，s1:" + s1 + "，s2:" + s2 + "，s3:" + s3 + "，s4:" + s4);
                    // Nested inside the freeze callback, so freeze and apply always run in
                    // sequence on the same instance, which is released only once the apply
                    // answers.
                    xinAnSDK.applyCertNoPage(pin, info, (signSn, resultCode, resultMsg, cert) -> {
                        xinAnSDK.release();
                        String message = "s:" + signSn + "，s1:" + resultCode + "，s2:" + resultMsg + "，s3:" + cert;
                        LogUtil.e("申请证书的返回值：" + message);
                        if ("0".equals(resultCode)) {
                            callback.success("申请成功");
                        } else {
                            // On failure the caller gets the four returned values joined into one
                            // string, e.g. "s:null，s1:5，s2:…，s3:null".
                            callback.fail(message);
                        }
                    });
                }
            });
        } else {
            xinAnSDK.applyCertNoPage(pin, info, (signSn, resultCode, resultMsg, cert) -> {
                xinAnSDK.release();
                String message = "s:" + signSn + "，s1:" + resultCode + "，s2:" + resultMsg + "，s3:" + cert;
                LogUtil.e("申请证书的返回值：" + message);
                if ("0".equals(resultCode)) {
                    callback.success("申请成功");
                } else {
                    callback.fail(message);
                }
            });
        }
    }


    /**
     * 安信数签接口
     *
     * @param sdkInstance
     * @param dataXml     签名的原文
     * @param callback    回调
     */
    public void signWithLocalPage(Activity context, ClientSDKBase sdkInstance, String dataXml, MessageCallback<String, String> callback) {
        // Shows the pop_password layout as a full-width popup whose entry events drive signing,
        // deletion or cancel; the caller owns sdkInstance, and this method never releases it.
        View view = View.inflate(context, R.layout.pop_password, null);
        PopupWindow window = new PopupWindow(context);
        window.setContentView(view);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the popup do not close it, so it ends only through one of the three
        // listener events.
        window.setOutsideTouchable(false);
        PassWordInputEdit editText = view.findViewById(R.id.password_edit);
        editText.setListener(new PassWordInputEdit.InputListener() {
            @Override
            public void msgClick() {
                // Deletes every certificate on the instance, then reports failure whatever the
                // deletion returned.
                sdkInstance.deleteAllCert(new ClientCertOperateCallback() {
                    @Override
                    public void resultCallback(String s, String s1, String s2, String s3, String s4) {
                        window.dismiss();
                        callback.fail("证书删除成功，请重新申请证书");
                    }
                });
            }

            @Override
            public void cancel() {
                window.dismiss();
                callback.fail("取消");
            }

            @Override
            public void inputOver(String pin) {
                // The popup is closed before signing starts, so a failed signature does not bring
                // it back.
                window.dismiss();
                //业务流水号为时间戳
                Date date = new Date();
                // Gives a 14-digit local time down to the second as the business id; two
                // signatures started within the same second get the same id.
                String format = "yyyyMMddHHmmss";
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                String time = sdf.format(date);
                sdkInstance.isShowLoadingPage(false);
                //签名接口
                sdkInstance.signDataNoPage(pin, time, dataXml, new ClientCertSignCallback() {
                    @Override
                    public void resultCallback(String interfaceId, String eventId, String resultCode, String resultDesc, String signAlg, String signValue, String signCert) {
                        if ("0".equals(resultCode)) {
                            //返回的流水号须与本次签名的时间一致
                            if (eventId.equals(time)) {
                                // Success passes signValue to the caller and ignores the other fields.
                                callback.success(signValue);
                            } else {
                                // A "0" result whose eventId differs from the id sent here is
                                // still reported as failure.
                                callback.fail("签名失败：签名时间异常");
                            }
                        } else {
                            callback.fail("签名失败：" + resultDesc);
                        }
                    }
                });
            }
        });
        window.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Same popup flow as signWithLocalPage, but it signs raw bytes under a business id the caller
     * supplies, and it does not check the returned eventId.
     */
    public void signBytesWithLocalPage(Activity context, ClientSDKBase sdkInstance, String busiId, byte[] byteData, MessageCallback<String, String> callback) {
        View view = View.inflate(context, R.layout.pop_password, null);
        PopupWindow window = new PopupWindow(context);
        window.setContentView(view);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(false);
        PassWordInputEdit editText = view.findViewById(R.id.password_edit);
        editText.setListener(new PassWordInputEdit.InputListener() {
            @Override
            public void msgClick() {
                sdkInstance.deleteAllCert(new ClientCertOperateCallback() {
                    @Override
                    public void resultCallback(String s, String s1, String s2, String s3, String s4) {
                        window.dismiss();
                        callback.fail("证书删除成功，请重新申请证书");
                    }
                });
            }

            @Override
            public void cancel() {
                window.dismiss();
                callback.fail("取消");
            }

            @Override
            public void inputOver(String pin) {
                window.dismiss();
                sdkInstance.isShowLoadingPage(false);
                //签名接口
                sdkInstance.signDataNoPageByte(pin, busiId, byteData, new ClientCertSignCallback() {
                    @Override
                    public void resultCallback(String interfaceId, String eventId, String resultCode, String resultDesc, String signAlg, String signValue, String signCert) {
                        //签名成功
                        if ("0".equalsIgnoreCase(resultCode)) {
                            // Only signValue is returned; signAlg and signCert are dropped.
                            callback.success(signValue);
                        } else if ("3014".equalsIgnoreCase(resultCode)) {
                            //无证书
                            sdkInstance.deleteAllCert(new ClientCertOperateCallback() {
                                // The deletion result is ignored, and callback.fail below runs
                                // without waiting for deletion to finish.
                                @Override
                                public void resultCallback(String s, String s1, String s2, String s3, String s4) {

                                }
                            });
                            // Failure carries the SDK message resultDesc in both error branches.
                            callback.fail(resultDesc);
                        } else {
                            callback.fail(resultDesc);
                        }
                    }
                });
            }
        });
        // The popup is anchored to the bottom of the activity's decor view, so the activity must
        // have a window.
        window.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void modifyPassword() {
    }

}

/*
 * Runs certificate application and QR-code signing on one shared instance. Signing goes from QR
 * parsing and a certificate lookup, through optional liveness, SMS and video checks, to fetching
 * or hand-writing a signature image. It then uploads that image, polls a server for a hash, signs
 * the hash with a soft-key client SDK and uploads the signature. When the lookup fails it moves
 * into certificate application, and the server sync then restarts signing if applyAndSignFlag is
 * set. Fields such as cerNo, busiId, id, areaCode, cerInfo and the dialog carry state between
 * asynchronous callbacks, so the steps must run in this order on the same instance. A separate
 * hand-sign QR path checks an SMS code and then opens a hand-sign screen.
 */
package com.fentador.qcdzhapp.old;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hnxaca.hnxacasdk.ClientSDKBase;
import com.hnxaca.hnxacasdk.ClientSDKFactory;
import com.hnxaca.hnxacasdk.enums.SoftKeySuppliers;
import com.hnxaca.hnxacasdk.interfaces.ClientCertOperateCallback;
import com.hnxaca.hnxacasdk.interfaces.ClientCertSignCallback;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.Constant;
import com.fentador.qcdzhapp.bean.XinAnHashBean;
import com.fentador.qcdzhapp.callback.CancelCallback;
import com.fentador.qcdzhapp.callback.CheckRealCallBack;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.certification.HandSignActivity;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.enums.CertResult;
import com.fentador.qcdzhapp.enums.CertType;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.fentador.qcdzhapp.pdfsign.view.HandWriteActivity;
import com.fentador.qcdzhapp.sign.util.ApplyCertUtil;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SignUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.utils.XinAnUtil;
import com.fentador.qcdzhapp.utils.view.GetVideoActivity;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.fentador.qcdzhapp.weigt.NotifyDialog;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeUtil {

    /**
     * Request code passed to startToRealCertifyCheck when a certificate cannot be applied for
     * directly; 0x16E is 366.
     */
    public final static int SIGN_CER_CODE = 0x16E;
    private static final String TAG = QrCodeUtil.class.getSimpleName();
    /**
     * Request code used by downLoadPdfImpl when it opens HandWriteActivity.
     */
    public static final int XINAN_HAND_WRITE_REQUEST = 1;// 信安手写签名
    public static final int BJCA_HAND_WRITE_REQUEST = 2; // 北京CA手写签名
    /**
     * Single shared instance created lazily by getInstance.
     */
    private static QrCodeUtil qrCodeUtil;
    /**
     * Static and replaced on every getInstance call, so all dialogs and callbacks use the most
     * recent caller's context. It is cast to Activity in many places, so it must be an Activity.
     * release sets it to null.
     */
    private static Context context;

    /**
     * Kept so that signing can be restarted with the same content after a certificate has been
     * applied for, through qrCodeForCASign(contentInfo).
     */
    private String contentInfo;// 签名二维码内容

    /**
     * Key/value pairs parsed from the signing QR content by contentToMap.
     */
    private HashMap<String, String> map;

    /**
     * Taken from the QR "id" key; it is uploaded as cert_id and is also the hash id passed to
     * pollHash.
     */
    private String id;
    public String cerNo;
    public String busiId;
    public String userName;
    private String areaCode;
    /**
     * Certificate data returned by queryXinAnCer; submitSignInfo uploads it as cert_base64.
     */
    private String cerInfo;
    /**
     * Set once the apply-and-sign sync succeeds, so the next successful certificate query skips
     * the liveness and SMS checks and goes straight to checkSignLevel. It is cleared as soon as it
     * is consumed.
     */
    private boolean signNoCert = false;
    /**
     * message holds the last poll failure text shown on timeout; xinAnCallback is the certificate
     * sync URL; uId, when set, triggers a real-name request after the sync.
     */
    private String message, xinAnCallback, uId;

    /**
     * Set by signNew and apply before a certificate may need to be applied for; cleared by
     * checkSignLevel, by a successful sync and by release.
     */
    public boolean applyAndSignFlag;// 取证一体化标记，true为需要取证一体化的操作
    /**
     * count is incremented on every poll tick and shared across the chained pollHash calls. With
     * maxCount 15 and a 3-second delay, at most 15 requests are sent, taking at least 45 seconds,
     * before the timeout is reported.
     */
    private int count = 0, maxCount = 15;// 轮询次数
    /**
     * Created in initSignValue; released after a successful signature, in the deleteAllCert
     * callback and in release.
     */
    private ClientSDKBase sdkInstance;


    /**
     * Shared loading dialog; many steps replace it, and closeDialog and sendMessageToClient
     * dismiss whichever one is current.
     */
    public LoadingDialog dialog;
    /**
     * Holds the handler of the latest poll tick so that the timeout branch and release can remove
     * pending callbacks.
     */
    private Handler mHandler;
    /**
     * Set only when a certificate cannot be applied for directly; apply switches on it.
     */
    private CertType certType;

    /**
     * Creates the instance only once but overwrites the static context on every call. Callers must
     * therefore call this with their own Activity before starting any flow, including after
     * release has nulled the context.
     */
    public static synchronized QrCodeUtil getInstance(Context mContext) {
        context = mContext;
        if (qrCodeUtil == null) {
            qrCodeUtil = new QrCodeUtil();
        }
        return qrCodeUtil;
    }

    private QrCodeUtil() {
    }

    /**
     * 证书申请入口
     */
    public void qrCodeForCAApplyCert(String areaCode, String userName, String cerNo, String phone) {
        // areaCode is stored before applying because applyCallback builds the sync URL from it.
        this.areaCode = areaCode;
        applyXinAnCert(userName, cerNo, phone);
    }

    /**
     * 手机号为空时先查询实名信息获取手机号，再弹出证书申请框
     */
    public void applyXinAnCert(String userName, String cerNo, String phone) {
        // A null or whitespace-only phone triggers a real-name lookup. Both outcomes go on to
        // applyLoad; on failure an empty phone is passed, which applyLoad then replaces.
        if (phone == null || TextUtils.isEmpty(phone.trim())) {
            dialog = new LoadingDialog(context, "实名信息获取中");
            dialog.show();
            CommonUtil.getInstance().isCheckReal(userName, cerNo, new CheckRealCallBack() {
                @Override
                public void success(String phone, long time) {
                    closeDialog();
                    applyLoad(userName, cerNo, phone);
                }

                @Override
                public void fail(String msg) {
                    closeDialog();
                    applyLoad(userName, cerNo, "");
                }
            });
        } else {
            applyLoad(userName, cerNo, phone);
        }
    }

    /**
     * 加载弹窗
     *
     * @param userName
     * @param cerNo
     * @param phone
     */
    private void applyLoad(String userName, String cerNo, String phone) {
        // Shows the PIN-entry form for applying for a certificate, sized to four fifths of the
        // screen width, and submits the PIN to applyCerNoPage.
        View view = View.inflate(context, R.layout.item_apply_cer, null);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .create();
        dialog.show();
        int width = BaseUtil.getInstance().getScreenWidth(context);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();// 获取对话框当前的参数值
        // Integer arithmetic, e.g. a 1080 px wide screen gives (1080*4)/5 = 864 px.
        params.width = (width * 4) / 5;
        dialog.getWindow().setAttributes(params);
        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvCredential = view.findViewById(R.id.tv_cer);
        tvName.setText(userName);
        tvCredential.setText(cerNo);
        Button btnSubmit = view.findViewById(R.id.btn_submit);
        final EditText etPass1 = view.findViewById(R.id.et_pin1);
        final EditText etPass2 = view.findViewById(R.id.et_pin2);
        // Any phone that isPhone rejects, including the empty string from a failed lookup, is
        // replaced by "13" followed by getRandomInt(9).
        if (!BaseUtil.getInstance().isPhone(phone)) {
            phone = "13" + BaseUtil.getInstance().getRandomInt(9);
        }
        final String finalPhone = phone;
        btnSubmit.setOnClickListener(view1 -> {
            if (etPass1.getText().toString().trim().length() != 6 && etPass2.getText().toString().trim().length() != 6) {
                ToastUtil.getInstance().showMsg("密码长度只能为6位");
            } else if (!etPass1.getText().toString().trim().equals(etPass2.getText().toString().trim())) {
                ToastUtil.getInstance().showMsg("对不起，您两次输入的密码不一致");
            } else {
                // The local AlertDialog shadows the field, so this.dialog is used to reach the
                // shared loading dialog. The form is dismissed before the loading dialog replaces
                // it.
                dialog.dismiss();
                this.dialog = new LoadingDialog(context, "证书申请中");
                this.dialog.show();
                XinAnUtil.getInstance().applyCerNoPage(context, userName, cerNo, finalPhone, etPass2.getText().toString(), new MessageCallback<String, String>() {
                    @Override
                    public void success(String success) {
                        QrCodeUtil.this.dialog.dismiss();
                        // After a successful application the certificate is synchronised with the
                        // server before the flow goes on.
                        applyCallback(cerNo);
                    }

                    @Override
                    public void fail(String fail) {
                        QrCodeUtil.this.dialog.dismiss();
                        sendMessageToClient(fail);
                    }
                });
            }
        });
        // Cancelling the form ends the whole page rather than just closing the dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((Activity) context).finish();
            }
        });
    }

    /**
     * 证书申请同步(对第三方服务器做证书同步)
     *
     * @param cerNo
     */
    @SuppressLint("HandlerLeak")
    private void applyCallback(String cerNo) {
        // xinAnCodeApplyCert can preset xinAnCallback to a URL from the server; otherwise it is
        // built from the area's app server and APPLY_CER_CALLBACK.
        if (xinAnCallback == null) {
            xinAnCallback = AppUtils.getInstance().getAppserver(areaCode) + Api.APPLY_CER_CALLBACK;
        }
        HashMap<String, String> cerInfo = new HashMap<>();
        cerInfo.put("paperNumber", cerNo);
        cerInfo.put("applySign", "1");
        cerInfo.put("applyType", "1");
        LogUtil.e("信安证书同步url：" + xinAnCallback + "，参数：" + cerInfo.toString());
        dialog = new LoadingDialog(context, "提交中");
        dialog.show();
        AppUtils.getInstance().doVolley(xinAnCallback, cerInfo, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                LogUtil.e("证书同步的返回值：" + value);
                dialog.dismiss();
                // doVolley reports success with what == 1. Any other value is treated as a failed
                // sync even though the certificate was already issued.
                if (msg.what != 1) {
                    sendMessageToClient("证书申请成功，与服务器同步信息失败，请联系管理员处理!");
                } else {
                    try {
                        JSONObject object = new JSONObject(value);
                        boolean success = object.getBoolean("success");
                        if (success) {
                            // In the apply-and-sign case, the flag is cleared and signNoCert is
                            // set before the saved QR content is signed again. signNew then
                            // queries the new certificate and goes straight to checkSignLevel.
                            if (applyAndSignFlag) {
                                applyAndSignFlag = false;
                                closeDialog();
                                signNoCert = true;
                                qrCodeForCASign(contentInfo);// 直接调用签名方法
                            } else {
                                sendMessageToClient("证书申请成功！");
                            }
                            // uId is set only by xinAnCodeApplyCert. The real-name request gets an
                            // empty Handler, so its response is ignored.
                            if (uId != null) {
                                // 实名认证
                                String appServer = AppUtils.getInstance().getAppserver(areaCode) + Api.CER_REAL_NAME;
                                AppUtils.getInstance().doVolley(appServer + "?uId=" + uId, null, new Handler());
                            }
                        } else {
                            sendMessageToClient("证书申请成功，与服务器同步信息失败，请联系管理员处理!");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMessageToClient("数据异常");
                    }
                }
            }
        });
    }

    /**
     * 签名入口
     *
     * @param qrCode
     */
    public void qrCodeForCASign(String qrCode) {
        // The raw content is saved before parsing so that applyCallback can restart signing with
        // it.
        contentInfo = qrCode;
        map = AppUtils.getInstance().contentToMap(qrCode);
        signNew(map);
    }

    /**
     * 新签名步骤
     */
    private void signNew(HashMap<String, String> map) {
        // These fields are overwritten on every scan and read by all later steps of the flow.
        userName = map.get("userName");
        cerNo = map.get("cerNo");
        busiId = map.get("busiId");
        id = map.get("id");
        areaCode = map.get("area");
        // Missing name, ID number or business number ends the flow before any request. A missing
        // id or area is not checked here.
        if (userName == null || TextUtils.isEmpty(userName)) {
            sendMessageToClient("用户名为空");
            return;
        } else if (cerNo == null || TextUtils.isEmpty(cerNo)) {
            sendMessageToClient("用户证件号为空");
            return;
        } else if (busiId == null || TextUtils.isEmpty(busiId)) {
            sendMessageToClient("业务编号为空");
            return;
        }

        //验证自己的证书
        applyAndSignFlag = true;
        // applyAndSignFlag, set just above, makes applyCallback resume signing if the query fails
        // and a certificate is applied for.
        dialog = new LoadingDialog(context, "证书查询中");
        dialog.show();
        XinAnUtil.getInstance().queryXinAnCer(context, userName, cerNo, new MessageCallback<String, String>() {
            @Override
            public void success(String msg) {
                closeDialog();
                cerInfo = msg;
                // After an apply-and-sign, the certificate is fresh, so the user checks are
                // skipped once.
                if (signNoCert) {
                    signNoCert = false;
                    checkSignLevel();//签名处理
                } else {
                    // cert_before_sign defaults to true, and liveness takes priority over the SMS
                    // check. Only cancellation is handled here; checkSignLevel is public so the
                    // flow can be continued after request code 66 returns.
                    boolean isBeforeSign = SystemUtil.getSharedBoolean("cert_before_sign", true);
                    boolean isSendCheckCode = SystemUtil.getSharedBoolean("xinAn_msg", false);// 发送短信
                    if (isBeforeSign) {// 证书活体
                        CommonUtil.getInstance().verifyAlive((Activity) context, userName, cerNo, areaCode, 66, new CancelCallback() {
                            @Override
                            public void cancel() {
                                sendMessageToClient("取消签名操作");
                            }
                        });
                    } else if (isSendCheckCode) {// 短信验证码
                        CommonUtil.getInstance().checkPhone(context, userName, cerNo, "", new MessageCallback<String, String>() {
                            @Override
                            public void success(String msg) {
                                checkSignLevel();
                            }

                            @Override
                            public void fail(String msg) {
                                sendMessageToClient(msg);
                            }
                        });
                    } else {
                        checkSignLevel();//签名处理
                    }
                }
            }

            @Override
            public void fail(String error) {
                // A failed query leads into certificate application. realUseful either returns a
                // phone for applyXinAnCert, or the flow starts real-name certification with
                // SIGN_CER_CODE, after which apply(phone) can continue.
                closeDialog();
                ToastUtil.getInstance().showMsg(error);
                LogUtil.e(error);
                ApplyCertUtil.getInstance().realUseful(areaCode, userName, cerNo, new MessageCallback<String, CertResult>() {
                    @Override
                    public void success(String msg) {
                        applyXinAnCert(userName, cerNo, msg);// 实名验证成功，申请证书
                    }

                    @Override
                    public void fail(CertResult msg) {// 不能直接申请证书
                        certType = CertType.XINAN_CERT;
                        CommonUtil.getInstance().startToRealCertifyCheck((Activity) context, cerNo, userName, "", areaCode, "", SIGN_CER_CODE);//申请证书实名认证
                    }
                });

            }
        });
    }


    /**
     * Chooses whether the user must record a video before signing. If record_before_sign is set,
     * getSignType decides: an empty type goes straight on, while any other type asks for consent
     * and opens GetVideoActivity with request code 20.
     */
    public void checkSignLevel() {
        // Cleared here so that a later certificate application does not restart signing by itself.
        applyAndSignFlag = false;//取证一体化标记
        boolean recordSign = SystemUtil.getSharedBoolean("record_before_sign", false);//是否需要录屏
        if (recordSign) {// 录屏
            dialog = new LoadingDialog(context, "业务状态获取中");
            dialog.show();
            SignUtil.getUtil().getSignType(busiId, cerNo, new MessageCallback<String, String>() {
                @Override
                public void success(String type) {
                    closeDialog();
                    if (TextUtils.isEmpty(type)) {
                        downLoadPdfImpl();
                    } else {
                        NotifyDialog dialog = new NotifyDialog(context, false,
                                context.getResources().getString(R.string.video_check_notify));
                        dialog.setOkText("同意");
                        dialog.setCancelText("取消");
                        dialog.show();
                        dialog.setLister(new NotifyDialog.onLister() {
                            @Override
                            public void cancel() {
                                ToastUtil.getInstance().showMsg("签名取消");
                            }

                            @Override
                            public void affirm() {
                                Intent intent = new Intent(context, GetVideoActivity.class);
                                ((Activity) context).startActivityForResult(intent, 20);
                            }
                        });
                    }
                }

                @Override
                public void fail(String msg) {
                    closeDialog();
                    ToastUtil.getInstance().showMsg(msg);
                }
            });
        } else {// 不需要录屏，直接下载pdf走流程
            downLoadPdfImpl();
        }
    }

    /**
     * 获取手写签名或者签名图片
     */
    public void downLoadPdfImpl() {
        // If handWrite is set, HandWriteActivity supplies the signature and its result arrives
        // under XINAN_HAND_WRITE_REQUEST. Otherwise createSignPic writes a signature picture under
        // Constant.SDPATH and its file name is passed to submitSignInfo.
        boolean isHandWrite = SystemUtil.getSharedBoolean("handWrite", false);// 是否需要手写签名
        if (isHandWrite) {// 手写签名
            Intent intent = new Intent(context, HandWriteActivity.class);
            ((Activity) context).startActivityForResult(intent, XINAN_HAND_WRITE_REQUEST);
        } else {// 获取签名图片
            dialog = new LoadingDialog(context, "签名图片获取中");
            dialog.show();
            String appserver = AppUtils.getInstance().getAppserver(areaCode);
            SignUtils.getInstance(context).createSignPic(appserver, Constant.SDPATH, cerNo, userName, new MessageCallback<String, String>() {
                @Override
                public void success(String fileName) {
                    closeDialog();
                    submitSignInfo(fileName);
                    LogUtil.e("获取签名图片成功");
                }

                @Override
                public void fail(String msg) {
                    closeDialog();
                    sendMessageToClient(msg);
                    LogUtil.e("获取签名图片失败：" + msg);
                }
            });
        }
    }

    /**
     * 信安签名时提交业务返回hashId
     *
     * @param fileName
     */
    @SuppressLint("HandlerLeak")
    public void submitSignInfo(String fileName) {
        // Type "1" uploads the signature picture and the certificate. A reply whose msg equals the
        // exact acceptance text starts polling for the hash with id and busiId; any other reply
        // ends the flow with that message.
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "1");
        String filePath = Constant.SDPATH + "/" + fileName;
        String picBase64 = AppUtils.getInstance().imageToBase64(filePath);
        // replaceBlank strips every whitespace character so the Base64 picture is sent as one
        // unbroken string.
        map.put("pic_base64", replaceBlank(picBase64));
        map.put("cert_id", id);
        map.put("cert_base64", cerInfo);
        dialog = new LoadingDialog(context, "加载中");
        dialog.show();
        // The signing server base URL comes from the shared preference xinAn_newSign_url; the
        // upload, the polling and the signature upload all use it.
        String url = SystemUtil.getSharedString("xinAn_newSign_url");
        if (TextUtils.isEmpty(url)) {
            ToastUtil.getInstance().showMsg("签名服务器地址为空");
            return;
        }
        AppUtils.getInstance().doVolley(url + "/recCertAndPicOrSign", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                LogUtil.e("上传签名信息的返回值：" + value);
                if (msg.what != 1) {
                    closeDialog();
                    sendMessageToClient("网络异常");
                } else {
                    try {
                        JSONObject object = new JSONObject(value);
                        String resultMsg = object.optString("msg", "获取上传信息出错");
                        if ("已接收并存储".equals(resultMsg)) {
                            pollHash(id, busiId);
                        } else {
                            closeDialog();
                            sendMessageToClient(resultMsg);
                        }
                    } catch (JSONException e) {
                        closeDialog();
                        e.printStackTrace();
                        sendMessageToClient("数据异常");
                    }
                }
            }
        });
    }

    /**
     * 按证书类型重新申请证书
     */
    public void apply(String phone) {
        // Re-applies for a certificate after real-name certification. The flag makes the sync
        // restart signing, and only XINAN_CERT leads to an application.
        applyAndSignFlag = true;
        switch (certType) {
            case XINAN_CERT:
                applyXinAnCert(userName, cerNo, phone);
                break;
            default:
                break;
        }
    }


    /**
     * 接口轮询处理
     *
     * @param hashId
     * @param busiId
     */
    private void pollHash(String hashId, String busiId) {
        // Each call makes a new Handler and schedules a single tick 3 seconds later. A response
        // without the hash calls pollHash again, so the polls chain one after another rather than
        // looping, and count carries across them.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            @SuppressLint("HandlerLeak")
            public void run() {
                count++;
                LogUtil.e("count:" + count);
                // Example: the 16th tick finds count 16 > 15, resets count, clears the handler and
                // reports the last poll message, or the default text if none was stored.
                if (count > maxCount) {
                    count = 0;
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler = null;
                    closeDialog();
                    sendMessageToClient(message == null ? "签名信息提交失败" : message);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", "3");
                    map.put("hash_id", hashId);
                    String signUrl = SystemUtil.getSharedString("xinAn_newSign_url");
                    if (TextUtils.isEmpty(signUrl)) {
                        ToastUtil.getInstance().showMsg("签名服务器地址为空");
                        // This return schedules no further tick, so polling stops here.
                        return;
                    }
                    LogUtil.e("轮询地址：" + signUrl + "/getCertAndPicOrSign，hash_id：" + hashId);
                    AppUtils.getInstance().doVolley(signUrl + "/getCertAndPicOrSign", map, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 1) {
                                String value = msg.getData().getString("value");
                                LogUtil.e("轮询返回值：" + value);
                                Gson gs = new Gson();
                                XinAnHashBean xinAnHashBean = gs.fromJson(value, XinAnHashBean.class);
                                // Success needs both the result code and the message to match,
                                // compared without regard to case. The hash id and hash from the
                                // reply are then passed on for signing.
                                if ("0X00000000".equalsIgnoreCase(xinAnHashBean.getResult_code()) && "已获取hash值".equalsIgnoreCase(xinAnHashBean.getMsg())) {// 成功
                                    String hashId = xinAnHashBean.getData().getHash_id();
                                    String hash = xinAnHashBean.getData().getHash();
                                    closeDialog();
                                    mHandler = null;
                                    count = 0;
                                    initSignValue(hashId, hash, busiId);
                                } else {
                                    // When the 15th response still has no hash, the timeout text
                                    // is stored; the next tick exceeds maxCount and reports it.
                                    if (count == maxCount) {
                                        message = "签名超时,请稍后再试";
                                    } else {
                                        message = xinAnHashBean.getMsg();
                                    }
                                    pollHash(hashId, busiId);
                                }
                            } else {
                                // A failed request ends the flow at once rather than retrying.
                                sendMessageToClient("网络异常");
                            }
                        }
                    });
                }
            }
        }, 3 * 1000);// 3秒
    }

    /**
     * 初始化sdk签名
     *
     * @param hashId
     * @param hash
     * @param busiId
     */
    private void initSignValue(String hashId, String hash, String busiId) {
        //证书密码标记
        String signFlag = SystemUtil.getSharedString("xinAn_yet");
        // isOne is true only when the stored xinAn_yet value equals the current cerNo.
        boolean isOne = false;
        if (!TextUtils.isEmpty(signFlag)) {
            isOne = TextUtils.equals(signFlag, cerNo);
        }

        // The soft key is identified by the device id only when one_xinAn is set and the stored
        // value is not this cerNo. Otherwise cerNo identifies it.
        boolean isBeforeOne = SystemUtil.getSharedBoolean("one_xinAn", false);
        //根据标记使用设备号或证件号实例化对应的sdk操作实例
        if (isBeforeOne && (!isOne)) {
            String deviceId = BaseUtil.getInstance().getDeviceId();
            sdkInstance = ClientSDKFactory.INSTANCE.createClientSDKInstance(
                    context, Constant.AX_APPKEY, deviceId, SoftKeySuppliers.ZY);
        } else {
            sdkInstance = ClientSDKFactory.INSTANCE.createClientSDKInstance(
                    context, Constant.AX_APPKEY, cerNo, SoftKeySuppliers.ZY);
        }
        /**
         * 签名结果通过 ClientCertSignCallback 回传
         */
        sdkInstance.signDataWithPageByte(busiId, Base64.decode(hash, Base64.DEFAULT), new ClientCertSignCallback() {

            @SuppressLint("HandlerLeak")
            @Override
            public void resultCallback(
                    String interfaceId,
                    String eventId,
                    String errorCode,
                    String errorMsg,
                    String signatureAlgor,
                    String signatureValue,// 签名值
                    String signatureCert) {
                // Error code "0" means the Base64-decoded hash was signed. The SDK is released,
                // and the signature value is uploaded as type "2" with sign_id set to the hash id
                // from the poll.
                if ("0".equalsIgnoreCase(errorCode)) {// 签名成功
                    sdkInstance.release();
                    closeDialog();
                    dialog = new LoadingDialog(context, "签名上传中");
                    dialog.show();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", "2");
                    map.put("sign_id", hashId);
                    map.put("sign_base64", signatureValue);
                    LogUtil.e("提交签名参数：" + map.toString());
                    String url = SystemUtil.getSharedString("xinAn_newSign_url");
                    if (TextUtils.isEmpty(url)) {
                        ToastUtil.getInstance().showMsg("签名服务器地址为空");
                        return;
                    }
                    AppUtils.getInstance().doVolley(url + "/recCertAndPicOrSign", map, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Any response closes the upload dialog. Only the exact acceptance
                            // text counts as success; any other msg is shown as it is.
                            dialog.cancel();
                            if (msg.what != 1) {
                                sendMessageToClient("网络异常");
                            } else {
                                String value = msg.getData().getString("value");
                                try {
                                    JSONObject object = new JSONObject(value);
                                    String resultMsg = object.optString("msg", "提交失败");
                                    if ("已接收并存储".equals(resultMsg)) {
                                        sendMessageToClient("签名成功");
                                    } else {
                                        sendMessageToClient(resultMsg);
                                    }
                                } catch (JSONException e) {
                                    sendMessageToClient("数据异常");
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } else if ("3014".equalsIgnoreCase(errorCode)) {// 删除本地全部证书
                    // For code 3014 every local certificate is deleted. The SDK is released inside
                    // that callback, while errorMsg is reported without waiting for the deletion
                    // to finish.
                    sdkInstance.deleteAllCert(new ClientCertOperateCallback() {
                        @Override
                        public void resultCallback(String p0, String p1, String p2, String p3, String p4) {
                            // 不对证书结果进行处理
                            sdkInstance.release();
                        }
                    });

                    sendMessageToClient(errorMsg);
                } else {
                    // Any other code ends the flow with every callback field joined into one
                    // message.
                    sendMessageToClient("签名失败：" + interfaceId + "，" + eventId + "，" + errorCode + "，" + errorMsg + "，" + signatureAlgor + "，" + signatureValue + "，" + signatureCert);
                }
            }
        });
    }

    /**
     * 手写签名二维码处理
     */
    public void qrCodeForHandSign(String qrCode) {
        // Reads the signing area and PDF details from the QR content, sends an SMS code to
        // phoneNumber, checks the code, and then opens HandSignActivity.
        HashMap<String, String> map = AppUtils.getInstance().contentToMap(qrCode);
        String area = map.get("area");
        final String appServer = AppUtils.getInstance().getAppserver(area);
        final String cerNo = map.get("cerNo");
        final String surName = map.get("userName");
        final String busiId = map.get("busiId");// 业务编号
        final String pageIndex = map.get("nPageNo");// 签章笔迹显示区第一个域所在的页码
        final String x0 = map.get("x0");// 签章笔迹显示区第一个域所在的坐标（x0,y0）
        final String y0 = map.get("y0");
        final String x1 = map.get("x1");// 签章笔迹显示区第二个域所在的坐标（x1,y1）
        final String y1 = map.get("y1");
        final String hztzs = map.get("hztzs");
        final String phone = map.get("phoneNumber");
        final String pdfFlag = map.get("pdfFlag");
        final String pdfCode = map.get("pdfCode");
        final String pdfVersion = map.get("pdfVersion");
        LogUtil.e("业务访问url:" + appServer);
        final LoadingDialog dialog = new LoadingDialog(context, "短信发送中");
        dialog.show();
        CommonUtil.getInstance().sendMessagePhone(phone, new MessageCallback<String, String>() {
            @Override
            public void success(String bean) {
                dialog.cancel();
                // substring(7) shows the characters from index 7 on, so an 11-digit number shows
                // its last four digits. phoneNumber must have at least seven characters.
                ToastUtil.getInstance().showMsg("短信已发送至尾号为：" + phone.substring(7) + "的手机上");
                CommonUtil.getInstance().checkPhoneCode(context, phone, new MessageCallback<String, String>() {
                    @Override
                    public void success(String msg) {
                        startToHandSign(appServer, cerNo, surName, busiId, pageIndex, x0, x1, y0, y1, hztzs, pdfFlag, pdfCode, pdfVersion);
                    }

                    @Override
                    public void fail(String msg) {
                        ToastUtil.getInstance().showMsg(msg);
                        // Only this exact cancel message finishes the page; other failures only
                        // show a toast.
                        if ("取消检验".equals(msg)) {
                            ((Activity) context).finish();
                        }
                    }
                });
            }

            @Override
            public void fail(String msg) {
                sendMessageToClient(msg);
            }
        });
    }

    /**
     * Passes the QR values to HandSignActivity as extras, tagged with signFromFlag "qrCode", and
     * expects its result under request code 899.
     */
    private void startToHandSign(String host, String idNo, String userName,
                                 String busiId, String pageIndex, String x0, String x1,
                                 String y0, String y1, String hztzs, String pdfFlag, String pdfCode, String pdfVersion) {
        Intent intent = new Intent(context, HandSignActivity.class);
        intent.putExtra("appServer", host);
        intent.putExtra("userId", idNo);
        intent.putExtra("userName", userName);
        intent.putExtra("busiId", busiId);
        // nPageNo must be a decimal integer; Integer.parseInt throws NumberFormatException for
        // anything else, including null.
        intent.putExtra("pageIndex", Integer.parseInt(pageIndex));
        intent.putExtra("x0", x0);
        intent.putExtra("y0", y0);
        intent.putExtra("x1", x1);
        intent.putExtra("y1", y1);
        intent.putExtra("hztzs", hztzs);
        intent.putExtra("pdfFlag",pdfFlag);
        intent.putExtra("pdfCode",pdfCode);
        intent.putExtra("signFromFlag","qrCode");
        intent.putExtra("pdfVersion",pdfVersion);
        ((Activity)context).startActivityForResult(intent, 899);
    }

    /**
     * Only the shared field dialog is dismissed; dialogs held in local variables are closed by
     * their own callbacks.
     */
    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Ends the current flow: a null msg skips the toast, but the method still opens MainActivity
     * and finishes the current Activity.
     */
    private void sendMessageToClient(String msg) {
        closeDialog();
        if (msg != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    // 去回车
    private String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // The "\s*" alternative matches every run of whitespace, and its empty matches remove
            // nothing. For example, "ab\r\ncd e" becomes "abcde", and null gives "".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * 页面关闭处理
     */
    public void release() {
        // Resets the flow flags, the poll counter and the handler, and releases the SDK. The
        // scanned fields are kept until the next signNew overwrites them. Because context is
        // nulled, getInstance must be called again before any further use.
        try {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            context = null;
            xinAnCallback = null;
            uId = null;
            applyAndSignFlag = false;
            signNoCert = false;
            count = 0;
            if (sdkInstance != null) {
                sdkInstance.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 第三方服务器-获取信安证书
     */
    @SuppressLint("HandlerLeak")
    public void xinAnCodeApplyCert(String xUrl, String paperNumber, String uuId) {
        // uId and xinAnCallback are kept for applyCallback, which then syncs to this URL and
        // triggers the real-name request.
        uId = uuId;
        xinAnCallback = xUrl;
        // Asks the server, through the "zqtsqzs" endpoint, for the holder's name and phone for
        // this ID number.
        String url = AppUtils.getInstance().getUrl("zqtsqzs");
        HashMap<String, String> map = new HashMap<>(2);
        map.put("url", xUrl);
        map.put("idNumber", paperNumber);
        LogUtil.e("请求地址：" + url + "，请求参数：" + map.toString());
        dialog = new LoadingDialog(context, "查询中");
        dialog.show();
        AppUtils.getInstance().doVolley(url, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                LogUtil.e("扫信安二维码，获取认证信息返回值：" + value);
                dialog.cancel();
                if (msg.what != 1) {
                    // The response text, when present, is shown instead of the generic network
                    // message.
                    sendMessageToClient(value == null ? "网络异常，请稍后再试" : value);
                } else {
                    try {
                        JSONObject object = new JSONObject(value);
                        boolean success = object.optBoolean("success", false);
                        if (success) {
                            String name = object.optString("name");
                            String phone = object.optString("phone");
                            // Both name and phone must be present, because application continues
                            // with this phone under the configured Config.AREA.
                            if (name == null || TextUtils.isEmpty(name) ||
                                    (phone == null || TextUtils.isEmpty(phone))) {
                                sendMessageToClient("用户信息缺失");
                                return;
                            }
                            qrCodeForCAApplyCert(Config.AREA, name, paperNumber, phone);
                        } else {
                            sendMessageToClient(object.optString("msg", "服务器错误，请稍后再试"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMessageToClient("数据异常");
                    }
                }
            }
        });
    }
}

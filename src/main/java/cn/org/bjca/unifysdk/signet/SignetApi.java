/*
 * Exposes a singleton facade over the signing component. getInstance checks the app's license
 * once, and every public method except setShowPrivacy either returns a license error or forwards
 * to the component. Synchronous queries (certificates, user list, signature image, biometric
 * status, clearing certificates) call SignetToolApi and return its result or a converted copy.
 * Interactive flows (registration, find-back, signing, fingerprint and image setup, user state)
 * wrap a component callback in an anonymous subclass and pass it to SignetCoreApi.useCoreFunc,
 * then relay or translate the component's result into this package's own result beans. The license
 * outcome lives in static fields shared by all methods, and because the constructor is private,
 * the check has always run before any instance method can be reached; analyzeCert alone parses a
 * certificate locally.
 */
package cn.org.bjca.unifysdk.signet;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.org.bjca.gaia.assemb.cert.BjcaCert;
import cn.org.bjca.gaia.assemb.util.CertificateUtil;
import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.BatchSignResult;
import cn.org.bjca.signet.component.core.bean.results.BioStatusResult;
import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.bean.results.GetCertResult;
import cn.org.bjca.signet.component.core.bean.results.GetUserListResult;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.bean.results.SignImageResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.bean.results.UserStateResult;
import cn.org.bjca.signet.component.core.callback.BatchSignCallBack;
import cn.org.bjca.signet.component.core.callback.CheckStateCallBack;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.callback.OcrCallBack;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;
import cn.org.bjca.signet.component.core.callback.SetFingerCallBack;
import cn.org.bjca.signet.component.core.callback.SetSignImageCallBack;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;
import cn.org.bjca.signet.component.core.enums.CertType;
import cn.org.bjca.signet.component.core.enums.FindBackType;
import cn.org.bjca.signet.component.core.enums.IdCardType;
import cn.org.bjca.signet.component.core.enums.OcrOperType;
import cn.org.bjca.signet.component.core.enums.RegisterType;
import cn.org.bjca.signet.component.core.enums.SetFingerOperType;
import cn.org.bjca.signet.component.core.enums.SetSignImgType;
import cn.org.bjca.unifysdk.bean.UserBean;
import cn.org.bjca.unifysdk.bean.UserListResult;
import cn.org.bjca.unifysdk.license.LicenseVerifyException;
import cn.org.bjca.unifysdk.license.LicenseInfo;
import cn.org.bjca.unifysdk.signet.bean.CertResult;
import cn.org.bjca.unifysdk.signet.bean.ReqCertResult;
import cn.org.bjca.unifysdk.signet.bean.SignDataInfo;
import cn.org.bjca.unifysdk.signet.bean.SignDataResult;
import cn.org.bjca.unifysdk.signet.callback.BatchSignResultCallBack;
import cn.org.bjca.unifysdk.signet.callback.FindBackCallBack;
import cn.org.bjca.unifysdk.signet.callback.GetUserStateCallBack;
import cn.org.bjca.unifysdk.signet.callback.ReqCertCallBack;
import cn.org.bjca.unifysdk.signet.callback.SetFingerResultCallBack;
import cn.org.bjca.unifysdk.signet.callback.SetSignImageResultCallBack;
import cn.org.bjca.unifysdk.signet.callback.SignDataResultCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 当前类注释: 签名服务 SDK 对外接口
 * <p>
 * </p>
 */
public class SignetApi {
    /**
     * Lazily created single instance. It is volatile so the double-checked locking in getInstance
     * publishes a fully constructed object to other threads.
     */
    private static volatile SignetApi instance;
    /**
     * Error code treated as success: getUserList only builds its list when the component's code
     * equals it, and analyzeCert writes it after a successful parse.
     */
    private static final String SUCCESS = "0x00000000";
    /**
     * Assigned true only in getInstance when the license check fails. Every guarded method then
     * short-circuits through setLicenseError instead of reaching the component. Because it is
     * static and nothing resets it, the failure holds for the rest of the process.
     */
    private static boolean isLicenseVerifyError = false;
    /**
     * Message of the exception caught during the license check, copied into every license error
     * result. It stays empty when the check passed, and it can be null if the caught exception
     * carried no message.
     */
    private static String licenseVerifyMsg = "";

    /**
     * Private, so getInstance is the only way to get an object and the license check is guaranteed
     * to have run first.
     */
    private SignetApi() {
    }

    /**
     * Returns the shared instance and runs the license check only when the instance is first
     * created; the context passed on later calls is ignored. A failed check does not block
     * creation: the instance is still built, and the failure is recorded in the static fields.
     */
    public static SignetApi getInstance(Context context) {
        if (instance == null) {
            synchronized (SignetApi.class) {
                if (instance == null) {
                    try {
                        // The license's product name must contain Signet. Any exception while
                        // reading the license, including a NullPointerException if the product
                        // name is null, is caught below in the same way as the explicit failure
                        // thrown here.
                        if (!LicenseInfo.getLicenseInfo(context).getProductname().contains("Signet")) {
                            throw new LicenseVerifyException("授权验证失败，没有权限调用此接口");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Recording the failure instead of rethrowing it gives callers a usable
                        // instance whose methods report the failure through their normal return
                        // value or callback.
                        isLicenseVerifyError = true;
                        licenseVerifyMsg = e.getMessage();
                    }
                    // Assigned after the check, so the static failure fields are written before
                    // the volatile write makes the instance visible to the unsynchronized null
                    // test above.
                    instance = new SignetApi();
                }
            }
        }
        return instance;
    }

    /**
     * <p>
     * 分析证书信息
     * </p>
     *
     * @param cert 需要分析的证书
     */
    public CertResult analyzeCert(String cert) {
        // Decodes the Base64 certificate and reads its type, subject, issuer, serial number and
        // validity period; user and uid come from the subject's CN and UID entries. Any failure,
        // such as malformed Base64, is caught and reported with the parse error code and the
        // exception message.
        CertResult certResult = new CertResult();
        if (isLicenseVerifyError)
            return setLicenseError(certResult);
        try {
            // Decodes with NO_WRAP. Android's decoder throws IllegalArgumentException on malformed
            // input, which ends up in the catch block below.
            BjcaCert bjcaCert = CertificateUtil.createCert(Base64.decode(cert, Base64.NO_WRAP));
            String certType = bjcaCert.getCertType();
            String subject = bjcaCert.getReverseSubject();
            Date begin = bjcaCert.getNotBefore();
            Date end = bjcaCert.getNotAfter();

            String serialNumber = bjcaCert.getStringSerialNumber();

            // Dates are formatted in the device's default time zone. For example, a validity start
            // stored as midnight UTC appears as 08:00:00 on a device set to UTC+8.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String notBefore = formatter.format(begin);
            String notAfter = formatter.format(end);
            String issuer = bjcaCert.getReverseIssuer();
            // The success code is set before the subject is split. If the loop below throws, the
            // catch overwrites the code and message, but the fields already filled remain
            // populated.
            certResult.setErrCode(SUCCESS);
            certResult.setErrMsg("成功");
            certResult.setCertType(certType);
            certResult.setIssuer(issuer);
            certResult.setSerialNumber(serialNumber);
            certResult.setSubject(subject);
            certResult.setNotAfter(notAfter);
            certResult.setNotBefore(notBefore);
            // Splits on bare commas and equals signs. For the subject "CN=A,UID=42", user becomes
            // A and uid becomes 42. A part with a leading space, such as " UID=42", does not
            // match. A value containing = is skipped, a value containing a comma is truncated, and
            // a repeated key keeps the last value.
            String[] subjects = subject.split(",");
            for (String sub : subjects) {
                String[] items = sub.split("=");
                if (items.length == 2) {
                    String key = items[0];
                    String value = items[1];
                    if ("CN".equals(key)) {
                        certResult.setUser(value);
                    }
                    if ("UID".equals(key)) {
                        certResult.setUid(value);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failure code for any parse error. The message is the exception's own and may be
            // null.
            certResult.setErrCode("0x12200000");
            certResult.setErrMsg(e.getMessage());
        }
        return certResult;
    }

    /**
     * <p>
     * 二维码服务：扫码批量签署
     * </p>
     *
     * @param context    Android Context
     * @param qrCode     二维码内容
     * @param json  待签名文档的信息列表
     * @param businessId 业务号
     * @param callBack   回调函数
     */
    public void batchSignData(final Context context, final String qrCode, final ArrayList<String> json,
                              final String businessId,
                              final BatchSignResultCallBack callBack) {
        // License failures are delivered synchronously on the caller's thread, before any
        // component work starts; every callback-based method here follows the same pattern.
        if (isLicenseVerifyError) {
            callBack.onBatchSignResult(setLicenseError(new BatchSignResult()));
            return;
        }
        // The component's BatchSignResult is passed on unchanged. context, qrCode, the document
        // list and businessId are used only to construct the component callback.
        SignetCoreApi.useCoreFunc(new BatchSignCallBack(context, qrCode, json, businessId) {
            @Override
            public void onBatchSignResult(BatchSignResult batchSignResult) {
                callBack.onBatchSignResult(batchSignResult);
            }
        });
    }

    /**
     * <p>
     * 清除用户的全部证书
     * </p>
     *
     * @param context Android Context
     * @param msspId  用户标识
     */
    public SignetBaseResult clearCert(final Context context, final String msspId) {
        if (isLicenseVerifyError)
            return setLicenseError(new SignetBaseResult());
        // The type is fixed to CertType.ALL_CERT, so this call cannot target a single certificate
        // type, and the component's result is returned as is.
        return SignetToolApi.clearCert(context, msspId, CertType.ALL_CERT);
    }

    /**
     * <p>
     * 找回用户
     * </p>
     *
     * @param context  Android Context
     * @param callBack 回调函数
     */
    public void findBackUser(final Context context, final FindBackCallBack callBack) {
        if (isLicenseVerifyError) {
            callBack.onFindBack(setLicenseError(new FindBackUserResult()));
            return;
        }
        // Uses the FINDBACK_USER flow, which takes no identity data from the caller. The
        // component's result is relayed unchanged.
        SignetCoreApi.useCoreFunc(new FindBackUserCallBack(context, FindBackType.FINDBACK_USER) {

            @Override
            public void onFindBackResult(FindBackUserResult findBackUserResult) {
                callBack.onFindBack(findBackUserResult);
            }
        });

    }

    /**
     * <p>
     * 通过证件信息找回用户
     * </p>
     *
     * @param context    Android Context
     * @param idCardType 证件类型
     * @param number     可选参数，为空时不传入
     * @param callBack   回调函数
     */
    public void findbackUserInfo(final Context context, final String type, final String userName,
                                 final IdCardType idCardType, final String number,
                                 final FindBackCallBack callBack) {
        if (isLicenseVerifyError) {
            callBack.onFindBack(setLicenseError(new FindBackUserResult()));
            return;
        }
        // A null or empty number selects the constructor without it, so the component never
        // receives an empty number string. type, userName and idCardType are passed in both
        // branches.
        if (TextUtils.isEmpty(number)) {
            SignetCoreApi.useCoreFunc(new FindBackUserCallBack(context, type, userName, idCardType) {
                @Override
                public void onFindBackResult(FindBackUserResult findBackUserResult) {
                    callBack.onFindBack(findBackUserResult);
                }
            });
        } else {
            SignetCoreApi.useCoreFunc(new FindBackUserCallBack(context, type, userName, idCardType,
                    number) {
                @Override
                public void onFindBackResult(FindBackUserResult findBackUserResult) {
                    callBack.onFindBack(findBackUserResult);
                }
            });
        }
    }

    /**
     * <p>
     * 开启或关闭个人隐私政策模式
     * </p>
     *
     * @param context     Android Context
     * @param showPrivacy 是否开启个人隐私政策模式
     */
    public void setShowPrivacy(final Context context, boolean showPrivacy) {
        // Maps true to mode 0 and false to mode 1. It runs whatever the license state and returns
        // nothing to the caller.
        SignetCoreApi.setShowPrivacyMode(context, showPrivacy ? 0 : 1);
    }


    /**
     * <p>
     * 获取设备上的用户列表
     * </p>
     *
     * @param context Android Context
     */
    public UserListResult getUserList(final Context context) {
        if (isLicenseVerifyError)
            return setLicenseError(new UserListResult());
        UserListResult userListResult = new UserListResult();
        GetUserListResult getUserListResult = SignetToolApi.getUserList(context);

        // The error code and message are copied whatever the outcome. The user list is set only
        // when the code equals SUCCESS, so a failed lookup carries no list set by this method.
        userListResult.setErrCode(getUserListResult.getErrCode());
        userListResult.setErrMsg(getUserListResult.getErrMsg());
        if (SUCCESS.equals(getUserListResult.getErrCode())) {
            List<UserBean> userBeans = new ArrayList<>();
            // Each map entry becomes one UserBean, with the key as the MSSP ID and the value as
            // the name; list order follows the map's iteration order. For example, the entry u1 ->
            // A yields one bean with msspID u1 and name A.
            for (Map.Entry<String, String> entry : getUserListResult.getUserListMap().entrySet()) {
                UserBean userBean = new UserBean();
                userBean.setMsspID(entry.getKey());
                userBean.setName(entry.getValue());
                userBeans.add(userBean);
            }
            userListResult.setUserList(userBeans);
        }
        return userListResult;
    }

    /**
     * <p>
     * 查询用户状态
     * </p>
     *
     * @param context  Android Context
     * @param callBack 回调函数
     */
    public void getUserState(final Context context, final String idCard,
                             final GetUserStateCallBack callBack) {
        if (isLicenseVerifyError) {
            callBack.onGetUserState(setLicenseError(new UserStateResult()));
            return;
        }
        // Passes idCard to the component's state check and relays its UserStateResult unchanged.
        SignetCoreApi.useCoreFunc(new CheckStateCallBack(context, idCard) {

            @Override
            public void onCheckKeyStateResult(UserStateResult userStateResult) {
                callBack.onGetUserState(userStateResult);
            }
        });
    }


    /**
     * <p>
     * 二维码申请证书
     * </p>
     *
     * @param context  Android Context
     * @param qrCode   二维码内容，为空时不传入
     * @param callBack 回调函数
     */

    public void qrReqCert(final Context context, final String qrCode,
                          final ReqCertCallBack callBack) {
        if (isLicenseVerifyError) {
            callBack.onReqCert(setLicenseError(new ReqCertResult()));
            return;
        }
        // A null or empty qrCode starts registration from the context alone. Otherwise the code is
        // passed first, and this constructor takes its arguments in the order (qrCode, context).
        if (TextUtils.isEmpty(qrCode)) {
            SignetCoreApi.useCoreFunc(new RegisterCallBack(context) {
                @Override
                public void onRegisterResult(RegisterResult registerResult) {
                    // Copies code, message, MSSP ID, mobile and name from the component's
                    // registration result into this package's ReqCertResult. The other branch and
                    // both branches of reqCert repeat the same mapping, so a new field must be
                    // added in all four places.
                    ReqCertResult reqCertResult = new ReqCertResult();
                    reqCertResult.setErrCode(registerResult.getErrCode());
                    reqCertResult.setErrMsg(registerResult.getErrMsg());
                    reqCertResult.setMsspID(registerResult.getMsspID());
                    reqCertResult.setMobile(registerResult.getUserMobile());
                    reqCertResult.setName(registerResult.getUserName());
                    callBack.onReqCert(reqCertResult);

                }
            });
        } else {
            SignetCoreApi.useCoreFunc(new RegisterCallBack(qrCode, context) {
                @Override
                public void onRegisterResult(RegisterResult registerResult) {
                    ReqCertResult reqCertResult = new ReqCertResult();
                    reqCertResult.setErrCode(registerResult.getErrCode());
                    reqCertResult.setErrMsg(registerResult.getErrMsg());
                    reqCertResult.setMsspID(registerResult.getMsspID());
                    reqCertResult.setMobile(registerResult.getUserMobile());
                    reqCertResult.setName(registerResult.getUserName());
                    callBack.onReqCert(reqCertResult);
                }
            });

        }

    }

    /**
     * <p>
     * 二维码签名
     * </p>
     *
     * @param context     Android Context
     * @param pinBackFlag 是否需要返回用户签名时所编辑的 PIN 码
     * @param callBack    回调函数
     */
    public void qrSignData(final Context context, final String qrCode, final String docBase64,
                           final boolean pinBackFlag,
                           final SignDataResultCallBack callBack) {
        if (isLicenseVerifyError) {
            callBack.onSignResult(setLicenseError(new SignDataResult()));
            return;
        }
        // A null or empty docBase64 uses the constructor that takes only context and qrCode.
        // Otherwise the document is the first constructor argument, followed by context and
        // qrCode.
        if (TextUtils.isEmpty(docBase64)) {
            SignetCoreApi.useCoreFunc(new SignDataCallBack(context, qrCode) {
                @Override
                public void onSignDataResult(cn.org.bjca.signet.component.core.bean.results.SignDataResult signDataResult) {
                    // Converts the component's SignDataResult, written fully qualified because
                    // this package has a class with the same name, into the local one. The PIN is
                    // copied only when pinBackFlag is true, so otherwise callers see no PIN.
                    SignDataResult result = new SignDataResult();
                    result.setErrCode(signDataResult.getErrCode());
                    result.setErrMsg(signDataResult.getErrMsg());
                    result.setCert(signDataResult.getCert());
                    result.setSignJobID(signDataResult.getSignDataJobId());
                    if (pinBackFlag) {
                        result.setPin(signDataResult.getPin());
                    }
                    // A null list leaves signDataInfoList unset, while an empty list produces an
                    // empty one. Each entry copies the job ID, signature parameters, signature,
                    // document name and URL, keeping the component's order.
                    List<SignDataInfos> signDataInfos = signDataResult.getSignDataInfos();
                    if (signDataInfos != null) {
                        List<SignDataInfo> signDataInfoList = new ArrayList<>();
                        for (SignDataInfos info : signDataInfos) {
                            SignDataInfo item = new SignDataInfo();
                            item.setSignJobID(info.getSignDataJobID());
                            item.setSignParame(info.getSignParame());
                            item.setSignature(info.getSignature());
                            item.setDocuName(info.getDocuName());
                            item.setDocuUrl(info.getDocuUrl());
                            signDataInfoList.add(item);
                        }
                        result.setSignDataInfoList(signDataInfoList);
                    }
                    callBack.onSignResult(result);
                }
            });
        } else {
            // Repeats the conversion of the branch above, and signData repeats it twice more, so a
            // change to the SignDataInfo mapping must be made in all four callbacks.
            SignetCoreApi.useCoreFunc(new SignDataCallBack(docBase64, context, qrCode) {
                @Override
                public void onSignDataResult(cn.org.bjca.signet.component.core.bean.results.SignDataResult signDataResult) {
                    SignDataResult result = new SignDataResult();
                    result.setErrCode(signDataResult.getErrCode());
                    result.setErrMsg(signDataResult.getErrMsg());
                    result.setCert(signDataResult.getCert());
                    result.setSignJobID(signDataResult.getSignDataJobId());
                    if (pinBackFlag) {
                        result.setPin(signDataResult.getPin());
                    }
                    List<SignDataInfos> signDataInfos = signDataResult.getSignDataInfos();
                    if (signDataInfos != null) {
                        List<SignDataInfo> signDataInfoList = new ArrayList<>();
                        for (SignDataInfos info : signDataInfos) {
                            SignDataInfo item = new SignDataInfo();
                            item.setSignJobID(info.getSignDataJobID());
                            item.setSignParame(info.getSignParame());
                            item.setSignature(info.getSignature());
                            item.setDocuName(info.getDocuName());
                            item.setDocuUrl(info.getDocuUrl());
                            signDataInfoList.add(item);
                        }
                        result.setSignDataInfoList(signDataInfoList);
                    }
                    callBack.onSignResult(result);
                }
            });
        }
    }

    /**
     * <p>
     * 坐标申请证书
     * </p>
     *
     * @param context    Android Context
     * @param callBack   回调函数
     */
    public void reqCert(final Context context, final String coordinate, final String qrCode,
                        final ReqCertCallBack callBack) {
        if (isLicenseVerifyError) {
            callBack.onReqCert(setLicenseError(new ReqCertResult()));
            return;
        }
        // Coordinate registration always uses RegisterType.COORDINATE. A non-empty qrCode is
        // appended as the fourth argument; a null or empty one is dropped.
        if (TextUtils.isEmpty(qrCode)) {
            SignetCoreApi.useCoreFunc(new RegisterCallBack(context, coordinate,
                    RegisterType.COORDINATE) {

                @Override
                public void onRegisterResult(RegisterResult registerResult) {
                    ReqCertResult reqCertResult = new ReqCertResult();
                    reqCertResult.setErrCode(registerResult.getErrCode());
                    reqCertResult.setErrMsg(registerResult.getErrMsg());
                    reqCertResult.setMsspID(registerResult.getMsspID());
                    reqCertResult.setMobile(registerResult.getUserMobile());
                    reqCertResult.setName(registerResult.getUserName());
                    callBack.onReqCert(reqCertResult);
                }
            });
        } else {
            SignetCoreApi.useCoreFunc(new RegisterCallBack(context, coordinate,
                    RegisterType.COORDINATE, qrCode) {

                @Override
                public void onRegisterResult(RegisterResult registerResult) {
                    ReqCertResult reqCertResult = new ReqCertResult();
                    reqCertResult.setErrCode(registerResult.getErrCode());
                    reqCertResult.setErrMsg(registerResult.getErrMsg());
                    reqCertResult.setMsspID(registerResult.getMsspID());
                    reqCertResult.setMobile(registerResult.getUserMobile());
                    reqCertResult.setName(registerResult.getUserName());
                    callBack.onReqCert(reqCertResult);
                }
            });
        }
    }


    /**
     * <p>
     * 自注册过程
     * </p>
     *
     * @param context  Android Context
     * @param callBack 回调函数
     */
    public void selfRegister(final Context context, final ReqCertCallBack callBack) {
        if (isLicenseVerifyError) {
            callBack.onReqCert(setLicenseError(new ReqCertResult()));
            return;
        }
        // Registration through the OCR flow. Its result arrives as a string map instead of a typed
        // bean.
        SignetCoreApi.useCoreFunc(new OcrCallBack(context, OcrOperType.REGISTER) {
            @Override
            public void onOcrResult(Map<String, String> result) {
                ReqCertResult reqCertResult = new ReqCertResult();
                // Fields are read by fixed keys, so a key missing from the map gives null in the
                // matching field rather than an error.
                reqCertResult.setErrCode(result.get("ERR_CODE"));
                reqCertResult.setErrMsg(result.get("ERR_MSG"));
                reqCertResult.setMsspID(result.get("USER_MSSPID"));
                reqCertResult.setMobile(result.get("USER_MOBILE"));
                reqCertResult.setName(result.get("USER_NAME"));
                callBack.onReqCert(reqCertResult);
            }
        });

    }

    /**
     * <p>
     * 获取用户证书
     * </p>
     *
     * @param context 安卓应用上下文
     * @param msspId  用户标识
     * @param type    证书类型
     */
    public GetCertResult getUserCert(final Context context, final String msspId, final
    CertType type) {
        if (isLicenseVerifyError)
            return setLicenseError(new GetCertResult());
        // Returns the component's GetCertResult directly; type selects which certificate the
        // component looks up for msspId.
        return SignetToolApi.getUserCert(context, msspId, type);
    }

    /**
     * <p>
     * 设置签名图片
     * </p>
     *
     * @param context  Android Context
     * @param msspId   用户标识
     * @param imgType  签名图片类型
     * @param callBack 回调函数
     */

    public void setSignPic(final Context context, final String msspId, final SetSignImgType imgType
            , final SetSignImageResultCallBack callBack) {
        if (isLicenseVerifyError) {
            callBack.onSignImageResult(setLicenseError(new SignImageResult()));
            return;
        }
        // Relays the component's SignImageResult unchanged; msspId and imgType are used only to
        // construct the component callback.
        SignetCoreApi.useCoreFunc(new SetSignImageCallBack(context, msspId, imgType) {
            @Override
            public void onSetSignImageResult(SignImageResult signImageResult) {
                callBack.onSignImageResult(signImageResult);
            }
        });
    }


    /**
     * Synchronous read of the user's signature image. Like the other queries, it short-circuits
     * with a license error before calling the component.
     */
    public SignImageResult getSignPic(final Context context, final String msspId) {
        if (isLicenseVerifyError)
            return setLicenseError(new SignImageResult());
        return SignetToolApi.getSignImage(context, msspId);
    }

    /**
     * <p>
     * 设置指纹状态
     * </p>
     *
     * @param context  Android Context
     * @param msspId   用户标识
     * @param operType 指纹操作类型
     * @param callBack 回调函数
     */
    public void setFingerStatus(final Context context, final String msspId, final SetFingerOperType
            operType, final SetFingerResultCallBack callBack) {
        if (isLicenseVerifyError) {
            callBack.onSetFingerResult(setLicenseError(new SignetBaseResult()));
            return;
        }
        // The component's SignetBaseResult is passed straight through to the caller's callback;
        // operType is handed to the component unchanged.
        SignetCoreApi.useCoreFunc(new SetFingerCallBack(context, msspId, operType) {
            @Override
            public void onSetFingerResult(SignetBaseResult setFingerResult) {
                callBack.onSetFingerResult(setFingerResult);
            }
        });

    }

    /**
     * <p>
     * 用户生物特征的查询
     * </p>
     *
     * @param context   Android Context
     * @param userMsspId 用户标识
     */
    public BioStatusResult getBioIDStatus(final Context context, final String userMsspId) {
        if (isLicenseVerifyError)
            return setLicenseError(new BioStatusResult());
        // Returns the component's BioStatusResult for userMsspId without conversion.
        return SignetToolApi.getBioStatus(context, userMsspId);
    }

    /**
     * <p>
     * 用户单文档签署
     * </p>
     *
     * @param context          Android Context
     * @param userMsspId       用户标识
     * @param docBase64        待签名文档的Base64代码
     * @param signParame       自定义签名域参数
     * @param pinBackFlag      是否需要返回用户签名时所编辑的 PIN
     * @param signDataCallBack 回调函数
     */
    public void signData(final Context context, final String userMsspId, final String docBase64,
                         final String signParame,
                         final boolean pinBackFlag, final SignDataResultCallBack signDataCallBack) {
        if (isLicenseVerifyError) {
            signDataCallBack.onSignResult(setLicenseError(new SignDataResult()));
            return;
        }
        // A null or empty signParame selects the constructor without it, so the component never
        // sees an empty parameter string. Otherwise the custom signature-field parameters are
        // passed as the fourth argument.
        if (TextUtils.isEmpty(signParame)) {
            SignetCoreApi.useCoreFunc(new SignDataCallBack(context, userMsspId, docBase64) {

                @Override
                public void onSignDataResult(cn.org.bjca.signet.component.core.bean.results.SignDataResult signDataResult) {
                    SignDataResult result = new SignDataResult();
                    result.setErrCode(signDataResult.getErrCode());
                    result.setErrMsg(signDataResult.getErrMsg());
                    result.setCert(signDataResult.getCert());
                    result.setSignJobID(signDataResult.getSignDataJobId());
                    if (pinBackFlag) {
                        result.setPin(signDataResult.getPin());
                    }
                    List<SignDataInfos> signDataInfos = signDataResult.getSignDataInfos();
                    if (signDataInfos != null) {
                        List<SignDataInfo> signDataInfoList = new ArrayList<>();
                        for (SignDataInfos info : signDataInfos) {
                            SignDataInfo item = new SignDataInfo();
                            item.setSignJobID(info.getSignDataJobID());
                            item.setSignParame(info.getSignParame());
                            item.setSignature(info.getSignature());
                            item.setDocuName(info.getDocuName());
                            item.setDocuUrl(info.getDocuUrl());
                            signDataInfoList.add(item);
                        }
                        result.setSignDataInfoList(signDataInfoList);
                    }
                    signDataCallBack.onSignResult(result);
                }

            });

        } else {

            // Same conversion as the branch above, with the PIN again copied only when pinBackFlag
            // is true.
            SignetCoreApi.useCoreFunc(new SignDataCallBack(context, userMsspId, docBase64,
                    signParame) {

                @Override
                public void onSignDataResult(cn.org.bjca.signet.component.core.bean.results.SignDataResult signDataResult) {
                    SignDataResult result = new SignDataResult();
                    result.setErrCode(signDataResult.getErrCode());
                    result.setErrMsg(signDataResult.getErrMsg());
                    result.setCert(signDataResult.getCert());
                    result.setSignJobID(signDataResult.getSignDataJobId());
                    if (pinBackFlag) {
                        result.setPin(signDataResult.getPin());
                    }
                    List<SignDataInfos> signDataInfos = signDataResult.getSignDataInfos();
                    if (signDataInfos != null) {
                        List<SignDataInfo> signDataInfoList = new ArrayList<>();
                        for (SignDataInfos info : signDataInfos) {
                            SignDataInfo item = new SignDataInfo();
                            item.setSignJobID(info.getSignDataJobID());
                            item.setSignParame(info.getSignParame());
                            item.setSignature(info.getSignature());
                            item.setDocuName(info.getDocuName());
                            item.setDocuUrl(info.getDocuUrl());
                            signDataInfoList.add(item);
                        }
                        result.setSignDataInfoList(signDataInfoList);
                    }
                    signDataCallBack.onSignResult(result);
                }
            });
        }

    }

    /**
     * Writes the license failure code and the recorded message onto any result type. Because it is
     * generic, callers get back the same subclass they passed: setLicenseError(new
     * GetCertResult()) returns a GetCertResult with code 0x30000000.
     */
    private <T extends SignetBaseResult> T setLicenseError(T result) {
        result.setErrCode("0x30000000");
        result.setErrMsg(licenseVerifyMsg);
        return result;
    }

}

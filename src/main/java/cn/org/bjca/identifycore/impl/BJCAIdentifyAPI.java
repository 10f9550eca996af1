/*
 * Static entry points for the identity check. initialCtidIdentify builds ApplyData describing the
 * app and auth mode, downloads an auth cert, verifies it against the bundled bytes, stores it and
 * returns the encrypted apply JSON through the callback. actionCtidIdentify merges the final info
 * stored for a transId with the caller's auth model and hands the result to IdentifyCallBack.jump.
 * finalizeCtidIdentify reads that stored final info back, and setAuthUrl saves a URL in
 * preferences.
 */
package cn.org.bjca.identifycore.impl;

import android.content.Context;

import cn.org.bjca.identifycore.callback.CertCallBack;
import cn.org.bjca.identifycore.callback.IdentifyCallBack;
import cn.org.bjca.identifycore.config.ConfigConstants;
import cn.org.bjca.identifycore.config.ModelConfig;
import cn.org.bjca.identifycore.enums.CtidActionType;
import cn.org.bjca.identifycore.enums.CtidModelEnum;
import cn.org.bjca.identifycore.params.ApplyData;
import cn.org.bjca.identifycore.params.BJCAAuthModel;
import cn.org.bjca.identifycore.params.BJCAAuthModelImpl;
import cn.org.bjca.identifycore.params.CtidFinalInfo;
import cn.org.bjca.identifycore.params.CtidReturnParams;
import cn.org.bjca.identifycore.util.AppInfoUtil;
import cn.org.bjca.identifycore.util.CertDownloader;
import cn.org.bjca.identifycore.util.ComponentChecker;
import cn.org.bjca.identifycore.util.CryptoUtil;
import cn.org.bjca.identifycore.util.PreferenceStore;

import java.io.UnsupportedEncodingException;

public final class BJCAIdentifyAPI {

    /**
     * Shared across all calls and overwritten by every download result, including an empty one.
     */
    private static String authCert = "";

    /**
     * init CTID and IDCard SDK Information
     */

    public static void initialCtidIdentify(final Context context, CtidModelEnum modelEnum, CtidActionType actionType, final IdentifyCallBack callBack) {
        final CtidReturnParams result = new CtidReturnParams();
        // The component check runs before the null-model check, so it is evaluated with a model
        // that may still be null.
        if (ModelConfig.COMPONENT_REQUIRED_MODELS.contains(modelEnum) &&
                !ComponentChecker.isInstalled()) {
            result.setStatus("0x0015");
            result.setMessage("\u672a\u627e\u5230\u6d3b\u4f53\u7ec4\u4ef6\u5305");
            callBack.onIdentifyCallBack(result);
            return;
        }
        if (modelEnum == null) {
            result.setStatus("0x0008");
            result.setMessage("MISSING NESSARY INPUT");
            callBack.onIdentifyCallBack(result);
            return;
        }
        ApplyData applyData = new ApplyData();
        applyData.setAppName(AppInfoUtil.getAppName(context));
        applyData.setAppVersion(AppInfoUtil.getAppVersion(context));
        // Both component versions are sent as fixed strings.
        applyData.setAuthCodeControlVersion("0501.0001.0101.0001");
        applyData.setCardReaderVersion("0501.0001.0101.0001");
        applyData.setAuthMode(ModelConfig.MODEL_AUTH_MODES.get(modelEnum));
        // String.valueOf yields the action type's string form, or "null" when no action type is
        // given.
        applyData.setLivenessChannel(String.valueOf(actionType));


        final String applyJson = ComponentChecker.encodeApplyData(applyData);
        // Reference bytes that the downloaded cert must verify against.
        final byte[] certBytes = AppInfoUtil.readCertBytes(context, ConfigConstants.CERT_FILE);
        CertDownloader.download(context, new CertCallBack() {
            @Override
            public void onResult(String authCert_local) {
                // The callback fires exactly once per download result. Status is 0x0019 for an
                // empty cert and 0x0020 for a cert that fails verify or encryption.
                authCert = authCert_local;
                if ("".equals(authCert)) {
                    result.setValue("");
                    result.setStatus("0x0019");
                    result.setMessage("\u8bc1\u4e66\u4e0b\u8f7d\u5931\u8d25");
                } else {
                    if (CryptoUtil.verify(certBytes, authCert)) {
                        // The cert is persisted only after it verifies, and the stored value is
                        // what IdentifyCallBack later tries before downloading again.
                        PreferenceStore.putString(context, PreferenceStore.AUTH_CERT_KEY, authCert);
                        byte[] encrypt = new byte[0];
                        try {
                            encrypt = CryptoUtil.encrypt(authCert, applyJson.getBytes("UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // A cert that verifies but does not encrypt is reported as a failed check.
                        if (null != encrypt) {
                            result.setValue(CryptoUtil.encode(encrypt));
                            result.setStatus("0x0000");
                            result.setMessage("\u6210\u529f");
                        } else {
                            result.setValue(null);
                            result.setStatus("0x0020");
                            result.setMessage("\u8bc1\u4e66\u6838\u9a8c\u5931\u8d25");
                        }
                    } else {
                        result.setValue(null);
                        result.setStatus("0x0020");
                        result.setMessage("\u8bc1\u4e66\u6838\u9a8c\u5931\u8d25");
                    }
                }
                callBack.onIdentifyCallBack(result);
            }
        });
    }


    /**
     * Ctid authentication
     */
    public static void actionCtidIdentify(Context context, String transId, CtidModelEnum modelEnum, CtidActionType actionType, BJCAAuthModel authModel, IdentifyCallBack callBack) {
        BJCAIdentifyAPI.action(context, transId, modelEnum, actionType, authModel, callBack);
    }


    /**
     * Reports 0x0015 when the liveness component is missing. A model that fails validation is
     * replaced by an empty BJCAAuthModel, so the identity fields come from its defaults rather
     * than from the caller. transId serves only as the preference lookup key.
     */
    private static void action(final Context context, String transId, final CtidModelEnum modelEnum,
                               CtidActionType actionType, BJCAAuthModel authModel, final IdentifyCallBack callBack) {
        final CtidReturnParams result = new CtidReturnParams();
        BJCAAuthModelImpl authModelImpl = new BJCAAuthModelImpl();

        if (ModelConfig.COMPONENT_REQUIRED_MODELS.contains(modelEnum) &&
                !ComponentChecker.isInstalled()) {
            result.setStatus("0x0015");
            result.setMessage("\u672a\u627e\u5230\u6d3b\u4f53\u7ec4\u4ef6\u5305");
            callBack.onIdentifyCallBack(result);
            return;
        }

        // Models in CHECK_TRUE_MODELS are validated with the flag true and models in
        // CHECK_FALSE_MODELS with false, and a model may be checked under both.
        if (ModelConfig.CHECK_TRUE_MODELS.contains(modelEnum) &&
                !ComponentChecker.isModelValid(authModel, true)) {
            authModel = new BJCAAuthModel();
        }
        if (ModelConfig.CHECK_FALSE_MODELS.contains(modelEnum) &&
                !ComponentChecker.isModelValid(authModel, false)) {
            authModel = new BJCAAuthModel();
        }

        // The transId, random number and token come from this stored record, while the cert info,
        // name, ID number, dates and display flag come from the caller's model.
        CtidFinalInfo ctidFinalInfo = PreferenceStore.getFinalInfo(context, transId);

        authModelImpl.setTransId(ctidFinalInfo.getTransId());
        authModelImpl.setRandomNumber(ctidFinalInfo.getRandomNumber());
        authModelImpl.setToken(ctidFinalInfo.getToken());
        authModelImpl.setCertInfo(authModel.getCertInfo());
        authModelImpl.setName(authModel.getName());
        authModelImpl.setIdNumber(authModel.getIdNumber());
        authModelImpl.setValidFrom(authModel.getValidFrom());
        authModelImpl.setValidEnd(authModel.getValidEnd());
        authModelImpl.setShowPersonInfo(authModel.isShowPersonInfo());
        // The same callback is both the receiver and the argument, and jump then runs the OCR,
        // liveness and encryption flow on it.
        callBack.jump(context, modelEnum, authModelImpl, callBack);
    }


    /**
     * get the result when end of the authenticaton process;
     */
    public static CtidFinalInfo finalizeCtidIdentify(Context context, String transId) {
        // This is the same lookup that action uses.
        return PreferenceStore.getFinalInfo(context, transId);
    }


    /**
     * set SDK auth url
     */
    public static void setAuthUrl(Context context, String url) {
        // The URL is stored under AUTH_URL_KEY.
        PreferenceStore.putString(context, PreferenceStore.AUTH_URL_KEY, url);
    }

}

/*
 * Runs an identity check for a subclass that supplies onPreExecute and onIdentifyCallBack. jump
 * copies the auth model into SdkData, picks the card side and auth mode for the model, and
 * launches OCR. A successful OCR result overwrites the name, ID number and validity dates, then
 * either runs a liveness check or goes straight to allDataBack. allDataBack starts a background
 * thread that serializes SdkData to JSON and encrypts it under an auth cert, which is taken from
 * preferences when it verifies against the bundled cert bytes and downloaded otherwise. Results
 * reach onIdentifyCallBack either directly or through mHandler, and one shared ctidReturnParams
 * carries every report.
 */
package cn.org.bjca.identifycore.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.org.bjca.identifycore.activity.IDCardInformationActivity;
import cn.org.bjca.identifycore.config.ConfigConstants;
import cn.org.bjca.identifycore.config.ModelConfig;
import cn.org.bjca.identifycore.enums.CtidIDCardSide;
import cn.org.bjca.identifycore.enums.CtidModelEnum;
import cn.org.bjca.identifycore.ocr.OcrLauncher;
import cn.org.bjca.identifycore.params.BJCAAuthModelImpl;
import cn.org.bjca.identifycore.params.CtidReturnParams;
import cn.org.bjca.identifycore.params.LiveCheckParams;
import cn.org.bjca.identifycore.params.OCRParams;
import cn.org.bjca.identifycore.params.SdkData;
import cn.org.bjca.identifycore.util.AppInfoUtil;
import cn.org.bjca.identifycore.util.CertDownloader;
import cn.org.bjca.identifycore.util.CryptoUtil;
import cn.org.bjca.identifycore.util.JsonHelper;
import cn.org.bjca.identifycore.util.PreferenceStore;
import cn.org.bjca.mobile.android.cframework.api.BJCAMobileACFApi;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

/**
 * The constructor's context is the one used by the encrypt thread, liveness, toasts and
 * preferences; jump's own context argument only gates the flow and builds SdkData.
 */
public abstract class IdentifyCallBack {
    private Context context;
    private String authMode;
    private SdkData sdkData;
    /**
     * Set by jump before invokeInfo reads it to tell OCR which card side to capture.
     */
    private CtidIDCardSide ctidIDCardSide;

    /**
     * One instance is reused for every report, so a field set by an earlier report stays unless a
     * later branch overwrites it; cases 2 and 3 below set only status and message.
     */
    private CtidReturnParams ctidReturnParams = new CtidReturnParams();
    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so
     * messages posted from the encrypt thread or the download callback run onIdentifyCallBack on
     * that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    // obj holds the encoded ciphertext that wrapData posts with what 1.
                    String encryptStr = message.obj.toString();
                    ctidReturnParams.setStatus("0x0000");
                    ctidReturnParams.setMessage("\u6210\u529f");
                    ctidReturnParams.setValue(encryptStr);
                    onIdentifyCallBack(ctidReturnParams);
                    break;
                case 2:
                    ctidReturnParams.setStatus("0x0019");
                    ctidReturnParams.setMessage("\u8bc1\u4e66\u4e0b\u8f7d\u5931\u8d25");
                    onIdentifyCallBack(ctidReturnParams);
                    break;
                case 3:
                    ctidReturnParams.setStatus("0x0020");
                    ctidReturnParams.setMessage("\u8bc1\u4e66\u6838\u9a8c\u5931\u8d25");
                    onIdentifyCallBack(ctidReturnParams);
                    break;
            }
        }
    };

    public IdentifyCallBack(Context context) {
        this.context = context;
    }

    /**
     * Does nothing, and reports nothing, when context is null or the model is not one of the four
     * handled cases.
     */
    public final void jump(Context context, CtidModelEnum ctidModelEnum, BJCAAuthModelImpl authModel, IdentifyCallBack callBack) {
        if (null != context) {
            sdkData = new SdkData(context);
            this.sdkData.setName(authModel.getName());
            this.sdkData.setIdNumber(authModel.getIdNumber());
            this.sdkData.setValidEnd(authModel.getValidEnd());
            this.sdkData.setValidFrom(authModel.getValidFrom());
            this.sdkData.setTransId(authModel.getTransId());
            this.sdkData.setToken(authModel.getToken());
            // 0X10 and 0X12 scan both card sides, while 0X40 and 0X42 scan only the info side; the
            // 0X12 and 0X42 cases pass true so a liveness check follows OCR. isShowPersonInfo is
            // passed on as the flag that decides whether OCR runs.
            switch (ctidModelEnum) {
                case MODEL_0X10:
                    ctidIDCardSide = CtidIDCardSide.BOTH_SIDE;
                    authMode = ModelConfig.MODEL_AUTH_MODES.get(CtidModelEnum.MODEL_0X10);
                    this.sdkData.setAuthMode(authMode);
                    invokeInfo(false, this.sdkData, authModel.isShowPersonInfo(), ctidModelEnum);
                    break;
                case MODEL_0X12:
                    ctidIDCardSide = CtidIDCardSide.BOTH_SIDE;
                    authMode = ModelConfig.MODEL_AUTH_MODES.get(CtidModelEnum.MODEL_0X12);
                    this.sdkData.setAuthMode(authMode);
                    invokeInfo(true, this.sdkData, authModel.isShowPersonInfo(), ctidModelEnum);
                    break;
                case MODEL_0X40:
                    ctidIDCardSide = CtidIDCardSide.INFO_SIDE;
                    authMode = ModelConfig.MODEL_AUTH_MODES.get(CtidModelEnum.MODEL_0X40);
                    this.sdkData.setAuthMode(authMode);
                    invokeInfo(false, this.sdkData, authModel.isShowPersonInfo(), ctidModelEnum);
                    break;
                case MODEL_0X42:
                    ctidIDCardSide = CtidIDCardSide.INFO_SIDE;
                    authMode = ModelConfig.MODEL_AUTH_MODES.get(CtidModelEnum.MODEL_0X42);
                    this.sdkData.setAuthMode(authMode);
                    invokeInfo(true, this.sdkData, authModel.isShowPersonInfo(), ctidModelEnum);
                    break;
                default:
                    break;
            }
        }
    }

    public abstract void onPreExecute();

    public abstract void onIdentifyCallBack(CtidReturnParams ctidReturnParams);

    /**
     * encryptThread is a single Thread object, and starting it a second time throws
     * IllegalThreadStateException, so one instance can reach this method only once.
     */
    protected void allDataBack() {
        onPreExecute();
        encryptThread.start();
    }

    // Encrypts the collected data with the stored auth cert, downloading a fresh cert if the stored one does not verify
    Thread encryptThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // The auth mode is lower-cased before serialization, so the JSON carries the
            // lower-case form of the ModelConfig value.
            sdkData.setAuthMode(sdkData.getAuthMode().toLowerCase());
            final String sdkDataJson = new Gson().toJson(sdkData);
            // The bundled cert bytes are the reference that any stored or downloaded auth cert
            // must verify against before it is used.
            final byte[] certBytes = AppInfoUtil.readCertBytes(context, ConfigConstants.CERT_FILE);

            String authCert_Local = PreferenceStore.getString(context, PreferenceStore.AUTH_CERT_KEY);

            // The stored cert is used only if it verifies; otherwise a fresh one is downloaded and
            // must verify too, or what 3 is posted.
            if (!CryptoUtil.verify(certBytes, authCert_Local)) {
                CertDownloader.download(context, new CertCallBack() {
                    @Override
                    public void onResult(String authCert) {
                        // An empty string from the downloader means the download failed, which is
                        // reported as what 2.
                        if ("".equals(authCert)) {
                            Message message = new Message();
                            message.what = 2;
                            mHandler.sendMessageDelayed(message, 200);
                        } else {
                            if (CryptoUtil.verify(certBytes, authCert)) {
                                wrapData(authCert, sdkDataJson);
                            } else {
                                Message message = new Message();
                                message.what = 3;
                                mHandler.sendMessageDelayed(message, 200);
                            }
                        }
                    }
                });
            } else {
                wrapData(authCert_Local, sdkDataJson);
            }
        }
    });

    /**
     * Encrypts the UTF-8 JSON under the cert, encodes the bytes and posts the result after 200 ms.
     * It then writes "none" under the auth cert key, so a later run reads "none" from preferences
     * rather than this cert.
     */
    private void wrapData(String authCert, String sdkDataJson) {
        // If getBytes threw, encrypt would stay this empty, non-null array, and the result would
        // be reported as what 1 carrying the encoding of zero bytes.
        byte[] encrypt = new byte[0];
        try {
            encrypt = CryptoUtil.encrypt(authCert, sdkDataJson.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A null encryption result is reported as a failed cert check (what 3), as
        // BJCAIdentifyAPI does.
        String encryptStr = null == encrypt ? null : CryptoUtil.encode(encrypt);
        Message message = new Message();
        message.obj = encryptStr;
        message.what = null == encrypt ? 3 : 1;
        mHandler.sendMessageDelayed(message, 200);
        PreferenceStore.putString(context, PreferenceStore.AUTH_CERT_KEY, "none");
    }

    /**
     * Parses the live-check reply JSON from message.obj; errCode "0" continues to allDataBack, and
     * any other code becomes the status, with errMsg as the message. A thrown exception is
     * reported as 0x0018 with the exception text. Both paths close the info activity.
     */
    private void invokeLiveness(String token) {
        BJCAMobileACFApi.apiInit(context);
        try {
            BJCAMobileACFApi.apiLiveCheck(context, token, new Handler() {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                    IDCardInformationActivity.instance.finish();
                    String errorInfo = message.obj.toString();
                    LiveCheckParams liveCheckParams = JsonHelper.fromJson(errorInfo, LiveCheckParams.class);
                    if ("0".equals(liveCheckParams.getErrCode())) {
                        allDataBack();
                    } else {
                        ctidReturnParams.setMessage(liveCheckParams.getErrMsg());
                        ctidReturnParams.setStatus(liveCheckParams.getErrCode());
                        onIdentifyCallBack(ctidReturnParams);
                    }
                }
            });
        } catch (Exception e) {
            ctidReturnParams.setMessage(e.getMessage());
            ctidReturnParams.setStatus("0x0018");
            onIdentifyCallBack(ctidReturnParams);
            IDCardInformationActivity.instance.finish();
        }
    }

    /**
     * When called from jump, sdk and sdkData are the same object, so the OCR prefill comes from
     * the caller's auth model and the OCR result is written back into that same object.
     */
    private void invokeInfo(final boolean needLiveness, final SdkData sdk, final boolean isInvokeOCR, CtidModelEnum ctidModelEnum) {
        OCRParams ocrParams = new OCRParams();
        ocrParams.setUserName(sdk.getName());
        ocrParams.setUserIDCardNumber(sdk.getIdNumber());
        ocrParams.setStartDate(sdk.getValidFrom());
        ocrParams.setEndDate(sdk.getValidEnd());
        ocrParams.setCtidModelEnum(ctidModelEnum);
        OcrLauncher.launch(ctidIDCardSide, ocrParams, isInvokeOCR, new OcrCallBack2(context) {

            @Override
            public void onResult(OCRParams ocrParams) {
                // An OCR error is toasted and passed to onIdentifyCallBack with its own code as the
                // status, as a liveness failure is.
                if (!"0x0000".equals(ocrParams.getErrCode())) {
                    Toast.makeText(IdentifyCallBack.this.context, ocrParams.getErrMsg(), Toast.LENGTH_SHORT).show();
                    IDCardInformationActivity.instance.finish();
                    ctidReturnParams.setMessage(ocrParams.getErrMsg());
                    ctidReturnParams.setStatus(ocrParams.getErrCode());
                    onIdentifyCallBack(ctidReturnParams);
                } else {
                    sdkData.setName(ocrParams.getUserName());
                    sdkData.setIdNumber(ocrParams.getUserIDCardNumber());
                    sdkData.setValidFrom(ocrParams.getStartDate());
                    sdkData.setValidEnd(ocrParams.getEndDate());
                    // If OCR returns a null name or ID number, neither liveness nor encryption
                    // runs and no callback is made.
                    if (ocrParams.getUserName() != null && ocrParams.getUserIDCardNumber() != null) {
                        if (needLiveness) {
                            invokeLiveness(sdk.getToken());
                        } else {
                            IDCardInformationActivity.instance.finish();
                            allDataBack();
                        }
                    }
                }
            }
        });
    }
}

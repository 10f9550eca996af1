/* Stand-in for the BJCA Signet SDK's cn.org.bjca.signet.component.core.activity.SignetCoreApi, which no registry serves: only the members this app calls. */
package cn.org.bjca.signet.component.core.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.callback.SignetBaseCallBack;

/**
 * The Signet core: keeps users' signing keys on this device (SignetKeyStore) and runs the requests
 * of the callbacks. Requests run at once; the answer reaches the callback on the main thread after
 * useCoreFunc returns.
 */
public class SignetCoreApi {

    /** Bundle keys of a request. */
    public static final String REQ_CODE = "REQ_CODE";
    public static final String MSSP_ID = "MSSP_ID";
    public static final String SIGN_DATA = "SIGN_DATA";
    public static final String USER_NAME = "USER_NAME";
    public static final String ID_CARD_TYPE = "ID_CARD_TYPE";
    public static final String ID_NUMBER = "ID_NUMBER";

    /** Request codes. */
    public static final int REQ_REGISTER = 1101;
    public static final int REQ_SIGN_DATA = 1201;

    /** Result codes. */
    public static final String SUCCESS = "0x00000000";
    public static final String ERR_PARAMS = "0x11000001";
    public static final String ERR_NO_CERT = "0x11000002";
    public static final String ERR_UNKNOWN_REQUEST = "0x11000003";
    public static final String ERR_EXCEPTION = "0x12200000";

    /**
     * Runs the request of callBack: register a user's key (RegisterCallBack) or sign a document
     * (SignDataCallBack).
     */
    public static void useCoreFunc(final SignetBaseCallBack callBack) {
        SignetBaseResult result;
        boolean success = false;
        Bundle bundle = callBack.getBundle();
        Context context = callBack.getContext();
        try {
            if (context == null || bundle == null) {
                result = failure(ERR_PARAMS, "参数错误");
            } else {
                context = context.getApplicationContext();
                switch (bundle.getInt(REQ_CODE)) {
                    case REQ_REGISTER:
                        result = register(context, bundle);
                        break;
                    case REQ_SIGN_DATA:
                        result = signData(context, bundle);
                        break;
                    default:
                        result = failure(ERR_UNKNOWN_REQUEST, "不支持的请求");
                        break;
                }
                success = SUCCESS.equals(result.getErrCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = failure(ERR_EXCEPTION, "签名组件异常：" + e.getMessage());
        }
        final SignetBaseResult answer = result;
        final boolean ok = success;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callBack.onSuccessResult(answer);
                } else {
                    callBack.onFailureResult(answer);
                }
            }
        });
    }

    private static SignetBaseResult register(Context context, Bundle bundle) throws Exception {
        String msspId = bundle.getString(MSSP_ID);
        String userName = bundle.getString(USER_NAME);
        String idNumber = bundle.getString(ID_NUMBER);
        if (!SignetKeyStore.isValidId(msspId) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(idNumber)) {
            return failure(ERR_PARAMS, "参数错误");
        }
        SignetKeyStore.register(context, msspId, userName, bundle.getString(ID_CARD_TYPE), idNumber);
        RegisterResult result = new RegisterResult();
        result.setErrCode(SUCCESS);
        result.setErrMsg("成功");
        result.setMsspID(msspId);
        return result;
    }

    private static SignetBaseResult signData(Context context, Bundle bundle) throws Exception {
        String msspId = bundle.getString(MSSP_ID);
        String data = bundle.getString(SIGN_DATA);
        if (TextUtils.isEmpty(msspId) || TextUtils.isEmpty(data)) {
            return failure(ERR_PARAMS, "参数错误");
        }
        if (!SignetKeyStore.hasKey(context, msspId)) {
            return failure(ERR_NO_CERT, "本地无此用户证书");
        }
        String[] signed = SignetKeyStore.sign(context, msspId, data);
        SignDataResult result = new SignDataResult();
        result.setErrCode(SUCCESS);
        result.setErrMsg("成功");
        result.setSignDataJobId(data);
        result.setSignature(signed[0]);
        result.setCert(signed[1]);
        return result;
    }

    private static SignetBaseResult failure(String code, String msg) {
        SignetBaseResult result = new SignetBaseResult();
        result.setErrCode(code);
        result.setErrMsg(msg);
        return result;
    }
}

/*
 * Callback for a challenge signing request, built from an MSSP id alone or from an id plus PIN.
 * Each constructor reports bad input or a missing certificate through the inherited error hooks.
 * getBundle sends request code 1208 with the id and PIN, and both result paths end in
 * onSignDataResult followed by clearData.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.support.CertExistenceChecker;

public abstract class ChallengeSignCallBack extends SignetBaseCallBack {
    private final String msspID;
    private String pin;
    private final int requestCode = 1208;
    /**
     * One shared failure result: each onFailureResult overwrites its error code and message and
     * passes the same instance on.
     */
    private final SignDataResult result = new SignDataResult();

    /**
     * Without a PIN the pin field stays null, and getBundle then puts null under PIN.
     */
    public ChallengeSignCallBack(Context context, String msspID) {
        super(context);
        this.msspID = msspID;
        if (TextUtils.isEmpty(msspID)) {
            paramsExceptionCallBack();
        } else {
            if (!CertExistenceChecker.hasCert(context, msspID)) {
                noCertCallBack();
            }
        }
    }

    public ChallengeSignCallBack(Context context, String msspID, String pin) {
        super(context);
        this.msspID = msspID;
        this.pin = pin;
        // Here an empty PIN also counts as a parameter error, which the one-argument constructor
        // does not check.
        if (TextUtils.isEmpty(msspID) || TextUtils.isEmpty(pin)) {
            paramsExceptionCallBack();
        } else {
            if (!CertExistenceChecker.hasCert(context, msspID)) {
                noCertCallBack();
            }
        }
    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();

        bundle.putInt("REQ_CODE", requestCode);
        bundle.putString("MSSP_ID", msspID);
        bundle.putString("PIN", pin);
        return bundle;
    }

    @Override
    public void onFailureResult(SignetBaseResult result) {
        this.result.setErrCode(result.getErrCode());
        this.result.setErrMsg(result.getErrMsg());

        onSignDataResult(this.result);
        clearData();
    }

    /**
     * 签名结果回调方法
     *
     * @param result 签名业务接口 返回数据实体类
     */
    public abstract void onSignDataResult(SignDataResult result);

    @Override
    public void onSuccessResult(SignetBaseResult result) {
        SignDataResult res = (SignDataResult) result;
        onSignDataResult(res);
        clearData();
    }
}

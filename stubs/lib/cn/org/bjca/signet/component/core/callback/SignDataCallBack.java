/* Stand-in for the BJCA Signet SDK's cn.org.bjca.signet.component.core.callback.SignDataCallBack, which no registry serves: only the members this app calls. */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

/**
 * Signs a document with the key of user msspId on this device.
 */
public abstract class SignDataCallBack extends SignetBaseCallBack {

    private final String msspId;
    private final String docId;

    /**
     * @param msspId the signing user
     * @param docId  the id of the document to sign, as the business server gave it
     */
    public SignDataCallBack(Context context, String msspId, String docId) {
        super(context);
        this.msspId = msspId;
        this.docId = docId;
    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(SignetCoreApi.REQ_CODE, SignetCoreApi.REQ_SIGN_DATA);
        bundle.putString(SignetCoreApi.MSSP_ID, msspId);
        bundle.putString(SignetCoreApi.SIGN_DATA, docId);
        return bundle;
    }

    @Override
    public final void onSuccessResult(SignetBaseResult result) {
        onSignDataResult((SignDataResult) result);
    }

    /**
     * A failure reaches onSignDataResult with only its code and message set.
     */
    @Override
    public final void onFailureResult(SignetBaseResult result) {
        SignDataResult failure = new SignDataResult();
        failure.setErrCode(result.getErrCode());
        failure.setErrMsg(result.getErrMsg());
        onSignDataResult(failure);
    }

    /**
     * 签名结果回调方法
     */
    public abstract void onSignDataResult(SignDataResult result);
}

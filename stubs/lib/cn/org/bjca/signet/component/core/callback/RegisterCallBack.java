/* Stand-in for the BJCA Signet SDK's cn.org.bjca.signet.component.core.callback.RegisterCallBack, which no registry serves: only the members this app calls. */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.enums.IdCardType;

/**
 * Puts a new signing key for user msspId on this device (first application or retrieval of the
 * user's certificate), replacing any key the device held for that user.
 */
public abstract class RegisterCallBack extends SignetBaseCallBack {

    private final String msspId;
    private final String userName;
    private final IdCardType idCardType;
    private final String idNumber;

    /**
     * @param msspId   the user's id, as the business server assigned it
     * @param userName the user's name, listed by SignetToolApi.getUserList
     */
    public RegisterCallBack(Context context, String msspId, String userName, IdCardType idCardType, String idNumber) {
        super(context);
        this.msspId = msspId;
        this.userName = userName;
        this.idCardType = idCardType;
        this.idNumber = idNumber;
    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(SignetCoreApi.REQ_CODE, SignetCoreApi.REQ_REGISTER);
        bundle.putString(SignetCoreApi.MSSP_ID, msspId);
        bundle.putString(SignetCoreApi.USER_NAME, userName);
        bundle.putString(SignetCoreApi.ID_CARD_TYPE, idCardType == null ? null : idCardType.name());
        bundle.putString(SignetCoreApi.ID_NUMBER, idNumber);
        return bundle;
    }

    @Override
    public final void onSuccessResult(SignetBaseResult result) {
        onRegisterResult((RegisterResult) result);
    }

    /**
     * A failure reaches onRegisterResult with only its code and message set.
     */
    @Override
    public final void onFailureResult(SignetBaseResult result) {
        RegisterResult failure = new RegisterResult();
        failure.setErrCode(result.getErrCode());
        failure.setErrMsg(result.getErrMsg());
        onRegisterResult(failure);
    }

    public abstract void onRegisterResult(RegisterResult result);
}

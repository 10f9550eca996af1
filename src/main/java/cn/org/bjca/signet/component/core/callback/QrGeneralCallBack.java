/*
 * Turns the generic success and failure callbacks into one abstract onQrGeneralResult handler for
 * a QR request tied to an MSSP id. getBundle supplies request code 1207 and that id. After either
 * outcome, the result is delivered to the subclass first and clearData runs afterwards.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.bean.results.QrGeneralResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

/**
 * 泛类型二维码回调
 */
public abstract class QrGeneralCallBack extends SignetBaseCallBack {
    private final String msspID;

    public QrGeneralCallBack(Context context, String msspID) {
        super(context);
        this.msspID = msspID;
        // The id is stored even when it is empty; paramsExceptionCallBack is called, but
        // construction still completes.
        if (TextUtils.isEmpty(msspID)) {
            paramsExceptionCallBack();
        }
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("REQ_CODE", 1207);
        bundle.putString("MSSP_ID", msspID);
        return bundle;
    }

    @Override
    public void onFailureResult(SignetBaseResult failure) {
        QrGeneralResult result = new QrGeneralResult();
        result.setErrCode(failure.getErrCode());
        result.setErrMsg(failure.getErrMsg());

        onQrGeneralResult(result);
        clearData();
    }

    @Override
    public final void onSuccessResult(SignetBaseResult result) {
        // The incoming result must be a QrGeneralResult; any other subtype makes this cast throw
        // ClassCastException before the subclass is reached.
        QrGeneralResult qrGeneralResult = (QrGeneralResult) result;

        onQrGeneralResult(qrGeneralResult);
        clearData();
    }

    /**
     * 二维码结果回调方法
     *
     * @param result 二维码结果数据
     */
    public abstract void onQrGeneralResult(QrGeneralResult result);

}

/*
 * Callback for a batch signing request. The constructor validates the MSSP id and job list and
 * checks that a certificate exists for that id. getBundle packs the request parameters. The
 * success and failure hooks both lead into the single abstract onBatchSignResult and then call
 * clearData. Validation problems are reported from inside the constructor through the inherited
 * paramsExceptionCallBack or noCertCallBack, not by throwing.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.bean.results.BatchSignResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.support.CertExistenceChecker;

import java.util.ArrayList;

public abstract class BatchSignCallBack extends SignetBaseCallBack {
    private final String msspID;
    private final ArrayList<String> signJobList;
    private final String pin;

    public BatchSignCallBack(Context context, String msspID, ArrayList<String> signJobList, String pin) {
        super(context);
        this.msspID = msspID;
        this.signJobList = signJobList;
        this.pin = pin;
        // The certificate check runs only when msspID is non-empty and the list holds at least one
        // job. An empty id or a null or empty list goes to paramsExceptionCallBack instead, and
        // the object is still constructed either way.
        if (!TextUtils.isEmpty(msspID) && signJobList != null && signJobList.size() > 0) {
            if (!CertExistenceChecker.hasCert(context, msspID)) {
                noCertCallBack();
            }
        } else {
            paramsExceptionCallBack();
        }
    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();

        bundle.putInt("REQ_CODE", 1202);
        bundle.putString("MSSP_ID", msspID);
        bundle.putString("PIN", pin);
        bundle.putStringArrayList("SIGN_JOB_LIST", signJobList);
        return bundle;
    }

    /**
     * 批量签名结果回调方法
     *
     * @param result 批量签名业务接口 返回数据实体类
     */
    public abstract void onBatchSignResult(BatchSignResult result);

    @Override
    public void onFailureResult(SignetBaseResult result) {
        BatchSignResult batchSignResult = new BatchSignResult();
        batchSignResult.setErrCode(result.getErrCode());
        batchSignResult.setErrMsg(result.getErrMsg());

        onBatchSignResult(batchSignResult);
        clearData();
    }

    @Override
    public void onSuccessResult(SignetBaseResult result) {
        BatchSignResult batchSignResult = (BatchSignResult) result;

        onBatchSignResult(batchSignResult);
        clearData();
    }
}

/* Stand-in for the BJCA Signet SDK's cn.org.bjca.signet.component.core.callback.SignetBaseCallBack, which no registry serves: only the members this app calls. */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

/**
 * One request to the Signet core, run by SignetCoreApi.useCoreFunc: getBundle holds the request
 * (its REQ_CODE and arguments), and the core answers through onSuccessResult or onFailureResult on
 * the main thread.
 */
public abstract class SignetBaseCallBack {

    private final Context context;

    public SignetBaseCallBack(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract Bundle getBundle();

    public abstract void onSuccessResult(SignetBaseResult result);

    public abstract void onFailureResult(SignetBaseResult result);
}

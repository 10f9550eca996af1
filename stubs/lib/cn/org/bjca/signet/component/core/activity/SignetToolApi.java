/* Stand-in for the BJCA Signet SDK's cn.org.bjca.signet.component.core.activity.SignetToolApi, which no registry serves: only the members this app calls. */
package cn.org.bjca.signet.component.core.activity;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.GetUserListResult;

/**
 * Direct queries of the Signet core's device key store.
 */
public class SignetToolApi {

    /**
     * The users whose keys are on this device (msspId to name, oldest first).
     */
    public static GetUserListResult getUserList(Context context) {
        GetUserListResult result = new GetUserListResult();
        try {
            result.setUserListMap(SignetKeyStore.users(context.getApplicationContext()));
            result.setErrCode(SignetCoreApi.SUCCESS);
            result.setErrMsg("成功");
        } catch (Exception e) {
            e.printStackTrace();
            result.setErrCode(SignetCoreApi.ERR_EXCEPTION);
            result.setErrMsg("签名组件异常：" + e.getMessage());
        }
        return result;
    }
}

/* Stand-in for the BJCA Signet SDK's cn.org.bjca.signet.component.core.bean.results.SignetBaseResult, which no registry serves: only the members this app calls. */
package cn.org.bjca.signet.component.core.bean.results;

/**
 * The outcome every Signet call reports: errCode "0x00000000" for success, any other code with
 * errMsg for a failure.
 */
public class SignetBaseResult {

    private String errCode;
    private String errMsg;

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}

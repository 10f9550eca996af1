/* Stand-in for the BJCA face-ID module's cn.org.bjca.faceidlivecheck.LiveCheckResult, which no registry serves: only the members this app calls. */
package cn.org.bjca.faceidlivecheck;

/**
 * The outcome of one live check that LiveCheckApi hands to its caller's Handler: a ResultCode
 * code and its message.
 */
public class LiveCheckResult {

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

/* Stand-in for the BJCA Signet SDK's cn.org.bjca.signet.component.core.bean.results.RegisterResult, which no registry serves: only the members this app calls. */
package cn.org.bjca.signet.component.core.bean.results;

/**
 * The outcome of putting a user's key on this device: the user's msspId on success.
 */
public class RegisterResult extends SignetBaseResult {

    private String msspID;

    public String getMsspID() {
        return msspID;
    }

    public void setMsspID(String msspID) {
        this.msspID = msspID;
    }
}

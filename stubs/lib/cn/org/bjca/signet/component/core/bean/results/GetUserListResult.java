/* Stand-in for the BJCA Signet SDK's cn.org.bjca.signet.component.core.bean.results.GetUserListResult, which no registry serves: only the members this app calls. */
package cn.org.bjca.signet.component.core.bean.results;

import java.util.Map;

/**
 * The users whose keys are on this device.
 */
public class GetUserListResult extends SignetBaseResult {

    private Map<String, String> userListMap;

    /**
     * msspId to user name, oldest registration first.
     */
    public Map<String, String> getUserListMap() {
        return userListMap;
    }

    public void setUserListMap(Map<String, String> userListMap) {
        this.userListMap = userListMap;
    }
}

package com.fentador.qcdzhapp.bean;

/**
 * Login reply: the session token, the enterprise name and the signing flow type. The user record
 * itself ("entUser") is read separately, as raw JSON, into EntUserBean.
 */
public class UserBean {
    private String token;
    private String entName;
    private String flowTypeSign;

    public String getToken() {
        return token;
    }

    public String getEntName() {
        return entName;
    }

    public String getFlowTypeSign() {
        return flowTypeSign;
    }

    /**
     * The logged-in user ("entUser"): server id, name and ID-card number.
     */
    public static class EntUserBean {
        private String id;
        private String elename;
        private String elepapernumber;

        public String getId() {
            return id;
        }

        public String getElename() {
            return elename;
        }

        public String getElepapernumber() {
            return elepapernumber;
        }
    }
}

/*
 * Holds the configuration reply after JSON deserialization. It has a success flag and a nested
 * holder of text switches, each read through a getter. There are no setters, so only
 * deserialization fills the fields. A key missing from the JSON leaves its getter returning null,
 * so callers compare strings and must handle null.
 */
package com.fentador.qcdzhapp.bean;

/**
 * Server configuration ("HQPZX" reply), also stored raw in the "config" preference: a success
 * flag and the configuration switches in sysConstants.
 */
public class ConfigBean {
    /**
     * Reads false when the key is missing, because that is the boolean default.
     */
    private boolean success;
    /**
     * Null when the reply has no sysConstants object, so callers check it before reading a switch.
     */
    private SysConstantsBean sysConstants;

    public boolean isSuccess() {
        return success;
    }

    public SysConstantsBean getSysConstants() {
        return sysConstants;
    }

    /**
     * Configuration switches and texts, all strings as received; most flags are "Y" or "N". The
     * JSON keys of the two acronym switches are taken to be "caHandWrite" and "bjcaSendMsg"; their
     * getters keep the callers' spelling.
     */
    public static class SysConstantsBean {
        /**
         * When fields are mapped by name, each field name is the JSON key it reads, so renaming a
         * field changes its source. Getter names can differ, as getCAHandWrite and getBJCASendMsg
         * do.
         */
        private String caHandWrite;
        private String detailInfoPassKey;
        private String registApply;
        private String notifyMc;
        private String notifySl;
        private String notifyBg;
        private String notifyBm;
        private String notifyQsz;
        private String notifyZx;
        private String notifyGtksky;
        private String forwordNoIndex;
        private String useNewXinAnCA;
        private String oneSignToMorePlace;
        private String zfbLogin;
        private String isUseEntRepSignature;
        private String isNoUserNameRegister;
        private String appTxId;
        private String xinanSendMsg;
        private String bjcaSendMsg;
        private String certSignUrlApp;
        private String oneXinAnCert;
        private String nnpwd;
        private String hztzsShowGDJLB;
        /**
         * Kept as text; any use as a number means parsing at the call site, where null or
         * non-digit text must be handled.
         */
        private String validiteTime;
        private String appId_BJ;
        private String registerRealName;
        private String useSaicTestModel;
        private String msgForSLCheck;
        /**
         * A size kept as a string, like validiteTime; nothing here parses or checks it.
         */
        private String cutImgSize;
        private String appQmfs;
        private String appSmrzfs;

        public String getCAHandWrite() {
            return caHandWrite;
        }

        public String getDetailInfoPassKey() {
            return detailInfoPassKey;
        }

        public String getRegistApply() {
            return registApply;
        }

        public String getNotifyMc() {
            return notifyMc;
        }

        public String getNotifySl() {
            return notifySl;
        }

        public String getNotifyBg() {
            return notifyBg;
        }

        public String getNotifyBm() {
            return notifyBm;
        }

        public String getNotifyQsz() {
            return notifyQsz;
        }

        public String getNotifyZx() {
            return notifyZx;
        }

        public String getNotifyGtksky() {
            return notifyGtksky;
        }

        public String getForwordNoIndex() {
            return forwordNoIndex;
        }

        public String getUseNewXinAnCA() {
            return useNewXinAnCA;
        }

        public String getOneSignToMorePlace() {
            return oneSignToMorePlace;
        }

        public String getZfbLogin() {
            return zfbLogin;
        }

        public String getIsUseEntRepSignature() {
            return isUseEntRepSignature;
        }

        public String getIsNoUserNameRegister() {
            return isNoUserNameRegister;
        }

        public String getAppTxId() {
            return appTxId;
        }

        public String getXinanSendMsg() {
            return xinanSendMsg;
        }

        /**
         * Returns the field named bjcaSendMsg, whatever the getter's spelling.
         */
        public String getBJCASendMsg() {
            return bjcaSendMsg;
        }

        public String getCertSignUrlApp() {
            return certSignUrlApp;
        }

        public String getOneXinAnCert() {
            return oneXinAnCert;
        }

        public String getNnpwd() {
            return nnpwd;
        }

        public String getHztzsShowGDJLB() {
            return hztzsShowGDJLB;
        }

        public String getValiditeTime() {
            return validiteTime;
        }

        public String getAppId_BJ() {
            return appId_BJ;
        }

        public String getRegisterRealName() {
            return registerRealName;
        }

        public String getUseSaicTestModel() {
            return useSaicTestModel;
        }

        public String getMsgForSLCheck() {
            return msgForSLCheck;
        }

        public String getCutImgSize() {
            return cutImgSize;
        }

        public String getAppQmfs() {
            return appQmfs;
        }

        /**
         * The last switch; like every getter here it returns null when its key is absent.
         */
        public String getAppSmrzfs() {
            return appSmrzfs;
        }
    }
}

package com.fentador.qcdzhapp.bean;

/**
 * Offline-registration authorisation ("getOfflineRegAuth" reply): the certification end time,
 * whether offline registration is allowed (goongTag "1") and until when. Times are epoch
 * milliseconds as text.
 */
public class ValidDateBean {
    private boolean success;
    private String msg;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * The authorisation details.
     */
    public static class DataBean {
        private String validEndTime;
        private String goongTag;
        private String goongEndDate;

        public String getValidEndTime() {
            return validEndTime;
        }

        public String getGoongTag() {
            return goongTag;
        }

        public String getGoongEndDate() {
            return goongEndDate;
        }
    }
}

package com.fentador.qcdzhapp.bean;

/**
 * Name-reservation extension data ("dealWithZzhmForNameDelay" reply): the pre-approval number,
 * the current and the proposed reservation end dates ("yyyy-MM-dd"), and whether the extension
 * needs a further approval (qxspFlag).
 */
public class NameDelay {
    private PrepareAppBean prepareApp;
    private NameDelayBean nameDelay;
    private NameStoreBean nameStore;
    private boolean qxspFlag;

    public PrepareAppBean getPrepareApp() {
        return prepareApp;
    }

    public NameDelayBean getNameDelay() {
        return nameDelay;
    }

    public NameStoreBean getNameStore() {
        return nameStore;
    }

    public boolean isQxspFlag() {
        return qxspFlag;
    }

    /**
     * The name pre-approval: its number.
     */
    public static class PrepareAppBean {
        private String namePreNo;

        public String getNamePreNo() {
            return namePreNo;
        }
    }

    /**
     * The proposed extension: the new reservation end date.
     */
    public static class NameDelayBean {
        private String keepEndDateNew;

        public String getKeepEndDateNew() {
            return keepEndDateNew;
        }
    }

    /**
     * The current reservation: its end date.
     */
    public static class NameStoreBean {
        private String savePerTo;

        public String getSavePerTo() {
            return savePerTo;
        }
    }
}

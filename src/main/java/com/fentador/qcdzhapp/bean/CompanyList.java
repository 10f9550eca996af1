package com.fentador.qcdzhapp.bean;

import java.util.List;

/**
 * Completed businesses of the user, one list per business category. A category the server leaves
 * out reads as null.
 */
public class CompanyList {
    /** 变更登记 (change). */
    private List<InfoListBGBean> infoListBG;
    /** 名称自主申报 (name declaration). */
    private List<InfoListMCBean> infoListMC;
    /** 设立登记 (establishment). */
    private List<InfoListSLBean> infoListSL;
    /** 注销登记 (deregistration). */
    private List<InfoListZXBean> infoListZX;
    /** 个体户简易登记 (sole proprietor, simplified). */
    private List<InfoListGtkskyBean> infoListGTKY;
    /** 变名登记 (name change). */
    private List<InfoListBMBean> infoListBm;
    /** 清算组备案 (liquidation group filing). */
    private List<InfoListQSZBABean> infoListQSZBA;

    public List<InfoListBGBean> getInfoListBG() {
        return infoListBG;
    }

    public List<InfoListMCBean> getInfoListMC() {
        return infoListMC;
    }

    public List<InfoListSLBean> getInfoListSL() {
        return infoListSL;
    }

    public List<InfoListZXBean> getInfoListZX() {
        return infoListZX;
    }

    public List<InfoListGtkskyBean> getInfoListGTKY() {
        return infoListGTKY;
    }

    public List<InfoListBMBean> getInfoListBm() {
        return infoListBm;
    }

    public List<InfoListQSZBABean> getInfoListQSZBA() {
        return infoListQSZBA;
    }

    /**
     * Fields shared by every category's items: registration number, business type and id, and the
     * id of the linked licence (yzId), plus the name and rejection flag the rows show.
     */
    public static class InfoBaseBean {
        private String regNo;
        private String busiType;
        private String busiId;
        private String yzId;
        /** Business (company) name shown on the row. */
        private String name;
        /** "true" when the business was rejected: the row offers the rejection notice. */
        private String isBoHui;

        public String getRegNo() {
            return regNo;
        }

        public String getBusiType() {
            return busiType;
        }

        public String getBusiId() {
            return busiId;
        }

        public String getYzId() {
            return yzId;
        }

        public String getName() {
            return name;
        }

        public String getIsBoHui() {
            return isBoHui;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{" +
                    "regNo='" + regNo + '\'' +
                    ", busiType='" + busiType + '\'' +
                    ", busiId='" + busiId + '\'' +
                    ", yzId='" + yzId + '\'' +
                    '}';
        }
    }

    /** Item of infoListBG. */
    public static class InfoListBGBean extends InfoBaseBean {
    }

    /** Item of infoListMC. */
    public static class InfoListMCBean extends InfoBaseBean {
    }

    /** Item of infoListSL. */
    public static class InfoListSLBean extends InfoBaseBean {
    }

    /** Item of infoListZX. */
    public static class InfoListZXBean extends InfoBaseBean {
    }

    /** Item of infoListGTKY. */
    public static class InfoListGtkskyBean extends InfoBaseBean {
    }

    /** Item of infoListBm. */
    public static class InfoListBMBean extends InfoBaseBean {
    }

    /** Item of infoListQSZBA. */
    public static class InfoListQSZBABean extends InfoBaseBean {
    }
}

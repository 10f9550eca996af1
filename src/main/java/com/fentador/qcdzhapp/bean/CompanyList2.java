/*
 * Models a list reply: a success flag, a message and a list of InfoListBean records, each
 * describing one business item with its ids, names, states and display flags. Most record values
 * are Strings passed through untouched. Several getters substitute defaults for absent values:
 * false for the Boolean flags, 02 for flowType and an empty string for showBLD. Callers should
 * read through those getters, because direct field reads and toString still see the raw nulls.
 */
package com.fentador.qcdzhapp.bean;

import java.util.List;

public class CompanyList2 {
    private String msg;
    private boolean success;
    /**
     * The field name starts with a capital I, so a mapper that reads by field name, as Gson does
     * by default, expects exactly that key.
     */
    private List<InfoListBean> InfoList;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * A primitive boolean, so a missing value reads as false rather than null.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Returns the stored list reference, which is null when the data carries none.
     */
    public List<InfoListBean> getInfoList() {
        return InfoList;
    }

    public void setInfoList(List<InfoListBean> infoList) {
        InfoList = infoList;
    }

    /**
     * Static, so records exist without any enclosing CompanyList2 instance.
     */
    public static class InfoListBean {
        /**
         * Plain String fields with no defaults. Flags such as isBoHui, showPrint and allowReSub
         * are kept as text, so tests on them must compare strings.
         */
        private String allowReSub;
        private String busiId;
        private String busiType;
        private String date;
        private String entType;
        private String entTypeName;
        private String isBoHui;
        private String isNextFlow;
        private String jxbl;
        private String name;
        private String nameId;
        private String nameRegOrgId;
        private String nameState;
        private String netId;
        private String orgname;
        private String printNameDatum;
        private String showPrint;
        private String sqr;
        private String state;
        private String status;
        private String userId;
        private String wh;
        private String wtUserId;
        /**
         * These three fields are public, so direct reads can see null even though getHasHztzs and
         * getHasDzyyzz return false for it.
         */
        public Boolean hasHztzs;//是否上传了核准通知书
        public Boolean hasDzyyzz;//是否有电子营业执照
        public String yzId; //印章关联的业务 ID
        /**
         * Unlike the Boolean flags, this one is text, and its getter adds no default.
         */
        private String hasWp;//是否上传了文件
        private Boolean noDisplayYYZZ;//是否不显示营业执照
        private String signWay;//签名方式
        private String blicId;//营业执照id
        private String nameMsh;//商行mshId
        private String namePreId;//核名标识
        private String isEle;//是否电子化登记 0否 1是
        private String flowType;//核发的营业执照类型，默认02
        private String showBLD;//双证流程标识，为空时返回空串
        public String getFlowType() {
            // Only null maps to 02; an empty string is returned as is.
            return flowType==null?"02":flowType;
        }
        public void setFlowType(String flowType) {
            this.flowType = flowType;
        }

        public String getShowBLD() {
            // Null becomes an empty string so callers can compare without a null check; other
            // values pass through.
            return showBLD==null?"":showBLD;
        }

        public void setShowBLD(String showBLD) {
            this.showBLD = showBLD;
        }

        /**
         * Two getters exist for this flag, this one and isNoDisplayYYZZ, and both return false for
         * null.
         */
        public Boolean getNoDisplayYYZZ() {
            return noDisplayYYZZ==null?false:noDisplayYYZZ;
        }

        /**
         * Two setters share this name: this one takes a Boolean and may store null, while the
         * boolean overload below always stores a value. Both getters treat null as false.
         */
        public void setNoDisplayYYZZ(Boolean noDisplayYYZZ) {
            this.noDisplayYYZZ = noDisplayYYZZ;
        }

        public Boolean getHasHztzs() {
            // Null is checked before the value is unboxed, so this getter never throws on an
            // absent flag.
            return hasHztzs==null?false:hasHztzs;
        }

        public void setHasHztzs(Boolean hasHztzs) {
            this.hasHztzs = hasHztzs;
        }

        public Boolean getHasDzyyzz() {
            return hasDzyyzz==null?false:hasDzyyzz;
        }

        public void setHasDzyyzz(Boolean hasDzyyzz) {
            this.hasDzyyzz = hasDzyyzz;
        }

        public String getYzId() {
            return yzId;
        }

        public void setYzId(String yzId) {
            this.yzId = yzId;
        }

        public String getHasWp() {
            return hasWp;
        }

        public void setHasWp(String hasWp) {
            this.hasWp = hasWp;
        }

        /**
         * Gives the same result as getNoDisplayYYZZ, so either name may be used.
         */
        public Boolean isNoDisplayYYZZ() {
            return noDisplayYYZZ==null?false:noDisplayYYZZ;
        }

        public void setNoDisplayYYZZ(boolean noDisplayYYZZ) {
            this.noDisplayYYZZ = noDisplayYYZZ;
        }

        public String getSignWay() {
            return signWay;
        }

        public void setSignWay(String signWay) {
            this.signWay = signWay;
        }

        public String getBlicId() {
            return blicId;
        }

        public void setBlicId(String blicId) {
            this.blicId = blicId;
        }

        public String getNameMsh() {
            return nameMsh;
        }

        public void setNameMsh(String nameMsh) {
            this.nameMsh = nameMsh;
        }

        public String getNamePreId() {
            return namePreId;
        }

        public void setNamePreId(String namePreId) {
            this.namePreId = namePreId;
        }

        public String getIsEle() {
            return isEle;
        }

        public void setIsEle(String isEle) {
            this.isEle = isEle;
        }

        public String getAllowReSub() {
            return allowReSub;
        }

        public void setAllowReSub(String allowReSub) {
            this.allowReSub = allowReSub;
        }

        public String getBusiId() {
            return busiId;
        }

        public void setBusiId(String busiId) {
            this.busiId = busiId;
        }

        public String getBusiType() {
            return busiType;
        }

        public void setBusiType(String busiType) {
            this.busiType = busiType;
        }

        /**
         * Stored as text; no date format is checked or converted here.
         */
        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getEntType() {
            return entType;
        }

        public void setEntType(String entType) {
            this.entType = entType;
        }

        public String getEntTypeName() {
            return entTypeName;
        }

        public void setEntTypeName(String entTypeName) {
            this.entTypeName = entTypeName;
        }

        public String getIsBoHui() {
            return isBoHui;
        }

        public void setIsBoHui(String isBoHui) {
            this.isBoHui = isBoHui;
        }

        public String getIsNextFlow() {
            return isNextFlow;
        }

        public void setIsNextFlow(String isNextFlow) {
            this.isNextFlow = isNextFlow;
        }

        public String getJxbl() {
            return jxbl;
        }

        public void setJxbl(String jxbl) {
            this.jxbl = jxbl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNameId() {
            return nameId;
        }

        public void setNameId(String nameId) {
            this.nameId = nameId;
        }

        public String getNameRegOrgId() {
            return nameRegOrgId;
        }

        public void setNameRegOrgId(String nameRegOrgId) {
            this.nameRegOrgId = nameRegOrgId;
        }

        public String getNameState() {
            return nameState;
        }

        public void setNameState(String nameState) {
            this.nameState = nameState;
        }

        public String getNetId() {
            return netId;
        }

        public void setNetId(String netId) {
            this.netId = netId;
        }

        public String getOrgname() {
            return orgname;
        }

        public void setOrgname(String orgname) {
            this.orgname = orgname;
        }

        public String getPrintNameDatum() {
            return printNameDatum;
        }

        public void setPrintNameDatum(String printNameDatum) {
            this.printNameDatum = printNameDatum;
        }

        public String getShowPrint() {
            return showPrint;
        }

        public void setShowPrint(String showPrint) {
            this.showPrint = showPrint;
        }

        public String getSqr() {
            return sqr;
        }

        public void setSqr(String sqr) {
            this.sqr = sqr;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getWh() {
            return wh;
        }

        public void setWh(String wh) {
            this.wh = wh;
        }

        public String getWtUserId() {
            return wtUserId;
        }

        public void setWtUserId(String wtUserId) {
            this.wtUserId = wtUserId;
        }

        /**
         * Lists the raw fields, so null Booleans print as null rather than the false their getters
         * return. flowType and showBLD are not part of the output.
         */
        @Override
        public String toString() {
            return "InfoListBean{" +
                    "allowReSub='" + allowReSub + '\'' +
                    ", busiId='" + busiId + '\'' +
                    ", busiType='" + busiType + '\'' +
                    ", date='" + date + '\'' +
                    ", entType='" + entType + '\'' +
                    ", entTypeName='" + entTypeName + '\'' +
                    ", isBoHui='" + isBoHui + '\'' +
                    ", isNextFlow='" + isNextFlow + '\'' +
                    ", jxbl='" + jxbl + '\'' +
                    ", name='" + name + '\'' +
                    ", nameId='" + nameId + '\'' +
                    ", nameRegOrgId='" + nameRegOrgId + '\'' +
                    ", nameState='" + nameState + '\'' +
                    ", netId='" + netId + '\'' +
                    ", orgname='" + orgname + '\'' +
                    ", printNameDatum='" + printNameDatum + '\'' +
                    ", showPrint='" + showPrint + '\'' +
                    ", sqr='" + sqr + '\'' +
                    ", state='" + state + '\'' +
                    ", status='" + status + '\'' +
                    ", userId='" + userId + '\'' +
                    ", wh='" + wh + '\'' +
                    ", wtUserId='" + wtUserId + '\'' +
                    ", hasHztzs=" + hasHztzs +
                    ", hasDzyyzz=" + hasDzyyzz +
                    ", yzId='" + yzId + '\'' +
                    ", hasWp='" + hasWp + '\'' +
                    ", noDisplayYYZZ=" + noDisplayYYZZ +
                    ", signWay='" + signWay + '\'' +
                    ", blicId='" + blicId + '\'' +
                    ", nameMsh='" + nameMsh + '\'' +
                    ", namePreId='" + namePreId + '\'' +
                    ", isEle='" + isEle + '\'' +
                    '}';
        }
    }
}

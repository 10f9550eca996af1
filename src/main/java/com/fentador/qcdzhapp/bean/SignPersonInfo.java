/*
 * Holds the person and placement data for one signature: business ids, signer identity, document
 * code and keyword, and a watermark position given as x, y and page. Every value is a String. Five
 * getters fill a default when the field is null: cerType gives 10, busiLink gives 01, and x0, y0
 * and pageNum give 0. An empty string is not replaced. The origin fields are kept apart from name,
 * cerNo and cerType and get no defaults.
 */
package com.fentador.qcdzhapp.bean;

public class SignPersonInfo {
    private String busiType;
    private String busiId;
    private String busiLink;//默认01
    private String pdfCode;
    private String keyWord;
    private String name;
    private String cerType;//证件类型，默认10
    private String cerNo;
    private String phone;
    private String x0;//水印X坐标
    private String y0;//水印Y坐标
    private String pageNum;//水印所在页码
    private String originName;
    private String originCerNo;
    private String originCerType;

    /**
     * The origin values are separate fields from name, cerNo and cerType, so setting one group
     * leaves the other unchanged.
     */
    public String getOriginName() {
        return originName;
    }

    public void setOriginName(String originName) {
        this.originName = originName;
    }

    public String getOriginCerNo() {
        return originCerNo;
    }

    public void setOriginCerNo(String originCerNo) {
        this.originCerNo = originCerNo;
    }

    public String getOriginCerType() {
        return originCerType;
    }

    public void setOriginCerType(String originCerType) {
        this.originCerType = originCerType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCerNo() {
        return cerNo;
    }

    public void setCerNo(String cerNo) {
        this.cerNo = cerNo;
    }

    public String getCerType() {
        return cerType == null ? "10" : cerType;
    }

    public void setCerType(String cerType) {
        this.cerType = cerType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    /**
     * Coordinates and page stay as text, so a caller needing numbers must parse them; an unset
     * field yields 0 through this default.
     */
    public String getX0() {
        return x0 == null ? "0" : x0;
    }

    public void setX0(String x0) {
        this.x0 = x0;
    }

    public String getY0() {
        return y0 == null ? "0" : y0;
    }

    public void setY0(String y0) {
        this.y0 = y0;
    }

    public String getPageNum() {
        return pageNum == null ? "0" : pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public String getBusiType() {
        return busiType;
    }

    public void setBusiType(String busiType) {
        this.busiType = busiType;
    }

    public String getBusiId() {
        return busiId;
    }

    public void setBusiId(String busiId) {
        this.busiId = busiId;
    }

    /**
     * Only null is replaced, so an explicitly set empty link is returned unchanged rather than
     * becoming 01.
     */
    public String getBusiLink() {
        return busiLink == null ? "01" : busiLink;
    }

    public void setBusiLink(String busiLink) {
        this.busiLink = busiLink;
    }

    public String getPdfCode() {
        return pdfCode;
    }

    public void setPdfCode(String pdfCode) {
        this.pdfCode = pdfCode;
    }
}

/* Stand-in for the BJCA CTID identify SDK's cn.org.bjca.identifycore.params.OCRParams, which no registry serves: only the members this app calls. */
package cn.org.bjca.identifycore.params;

import cn.org.bjca.identifycore.enums.CtidModelEnum;

import java.io.Serializable;

/**
 * The person's data of one ID card collection, and its outcome. Also parsed with Gson from the
 * OCR component's JSON, so the field names are its keys (errCode, errMsg, userName,
 * userIDCardNumber, userIdCardPeriod). Dates are yyyyMMdd; an end date "00000000" means long-term.
 */
public class OCRParams implements Serializable {

    private String errCode;
    private String errMsg;
    private String userName;
    private String userIDCardNumber;
    private String userIdCardPeriod;
    private String startDate;
    private String endDate;
    private CtidModelEnum ctidModelEnum;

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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIDCardNumber() {
        return userIDCardNumber;
    }

    public void setUserIDCardNumber(String userIDCardNumber) {
        this.userIDCardNumber = userIDCardNumber;
    }

    /**
     * The validity period as printed on the card, e.g. "2015.03.01-2035.03.01" or "2015.03.01-长期".
     */
    public String getUserIdCardPeriod() {
        return userIdCardPeriod;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public CtidModelEnum getCtidModelEnum() {
        return ctidModelEnum;
    }

    public void setCtidModelEnum(CtidModelEnum ctidModelEnum) {
        this.ctidModelEnum = ctidModelEnum;
    }
}

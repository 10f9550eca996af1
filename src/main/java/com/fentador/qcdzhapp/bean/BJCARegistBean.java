/*
 * Data holder whose string properties never hand out null: each setter stores "" for a null
 * argument, and each getter also maps a null field to "".
 */
package com.fentador.qcdzhapp.bean;

public class BJCARegistBean {

    private String authCode;
    private String msspId;
    /**
     * A primitive flag, so it reads false until setSuccess is called.
     */
    private boolean success;
    private String userQRCode;
    private String msg;

    public String getMsg() {
        // A field is null only while it has never been set, since setMsg already turns null into
        // "".
        return msg == null ? "" : msg;
    }

    public void setMsg(String msg) {
        this.msg = msg == null ? "" : msg;
    }

    public String getAuthCode() {
        return authCode == null ? "" : authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode == null ? "" : authCode;
    }

    public String getMsspId() {
        return msspId == null ? "" : msspId;
    }

    public void setMsspId(String msspId) {
        this.msspId = msspId == null ? "" : msspId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getUserQRCode() {
        return userQRCode == null ? "" : userQRCode;
    }

    public void setUserQRCode(String userQRCode) {
        this.userQRCode = userQRCode == null ? "" : userQRCode;
    }
}

/*
 * Carries six count values, each held as a String rather than a number, with plain getters and
 * setters. No getter supplies a default, so a count missing from the data stays null. Callers that
 * parse or show a count must handle both null and non-numeric text.
 */
package com.fentador.qcdzhapp.bean;

public class BusiCountBean {
    private String mcSize;
    private String slSize;
    private String bgSize;
    private String qszSize;
    private String bmSize;
    private String zxSize;

    public String getMcSize() {
        return mcSize;
    }

    public void setMcSize(String mcSize) {
        this.mcSize = mcSize;
    }

    public String getSlSize() {
        return slSize;
    }

    public void setSlSize(String slSize) {
        this.slSize = slSize;
    }

    public String getBgSize() {
        return bgSize;
    }

    public void setBgSize(String bgSize) {
        this.bgSize = bgSize;
    }

    public String getQszSize() {
        return qszSize;
    }

    public void setQszSize(String qszSize) {
        this.qszSize = qszSize;
    }

    public String getBmSize() {
        return bmSize;
    }

    public void setBmSize(String bmSize) {
        this.bmSize = bmSize;
    }

    public String getZxSize() {
        return zxSize;
    }

    public void setZxSize(String zxSize) {
        this.zxSize = zxSize;
    }
}

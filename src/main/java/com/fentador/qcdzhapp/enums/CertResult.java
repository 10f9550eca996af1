package com.fentador.qcdzhapp.enums;

/**
 * State of a real-name certification: still valid, expired, or not found. The phone and time
 * set on a constant are shared by every use of that constant, so set them right before passing it
 * on.
 */
public enum CertResult {
    CERT_USEFUL,
    CERT_UNUSEFUL,
    CERT_NULL;

    /** Certification time in milliseconds. */
    private long time;
    private String phone;

    public void setTime(long time) {
        this.time = time;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

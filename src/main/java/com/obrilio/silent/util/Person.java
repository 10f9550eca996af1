package com.obrilio.silent.util;

import java.io.Serializable;

/**
 * The person a silent check is for, passed to SilentCertActivity as the extra "person". Dates are
 * yyyyMMdd; certType is the server's certificate type code ("10" for the ID card).
 */
public class Person implements Serializable {
    private final String name;
    private final String cerNo;
    private final String certType;
    private final String startDate;
    private final String endDate;

    public Person(String name, String cerNo, String certType, String startDate, String endDate) {
        this.name = name;
        this.cerNo = cerNo;
        this.certType = certType;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getName() {
        return name;
    }

    public String getCerNo() {
        return cerNo;
    }

    public String getCertType() {
        return certType;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}

package com.fentador.qcdzhapp.bean;

/**
 * Saved real-name certification: the person's phone, name and ID number.
 */
public class CertResultBean {
    private String phone;
    private String name;
    private String paperNumber;

    public CertResultBean(String phone, String name, String paperNumber) {
        this.phone = phone;
        this.name = name;
        this.paperNumber = paperNumber;
    }

    public String getPhone() {
        return phone;
    }
}

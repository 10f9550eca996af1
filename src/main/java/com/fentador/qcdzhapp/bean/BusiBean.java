package com.fentador.qcdzhapp.bean;

/**
 * One business on the home grid, from the asset businessType.json: its type code, its label and
 * the name of its icon drawable.
 */
public class BusiBean {
    private String busiType;
    private String name;
    private String resname;

    public String getBusiType() {
        return busiType;
    }

    public String getName() {
        return name;
    }

    public String getResname() {
        return resname;
    }
}

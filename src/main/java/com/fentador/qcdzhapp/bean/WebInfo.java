package com.fentador.qcdzhapp.bean;

/**
 * EventBus event posted when a business is tapped on the home grid: the page path and the
 * business type to open.
 */
public class WebInfo {
    private String url;
    private String busiType;

    public WebInfo(String url, String busiType) {
        this.url = url;
        this.busiType = busiType;
    }

    public String getBusiType() {
        return busiType;
    }
}

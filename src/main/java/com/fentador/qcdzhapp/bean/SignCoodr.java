package com.fentador.qcdzhapp.bean;

/**
 * Signature position on the PDF: page number and the corners x0,y0 / x1,y1, all as text, with a
 * success flag and a message.
 */
public class SignCoodr {
    private boolean success;
    private String msg;
    private String pagenum;
    private String x0;
    private String y0;
    private String x1;
    private String y1;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public String getPagenum() {
        return pagenum;
    }

    public String getX0() {
        return x0;
    }

    public String getY0() {
        return y0;
    }

    public String getX1() {
        return x1;
    }

    public String getY1() {
        return y1;
    }
}

package com.fentador.qcdzhapp.bean;

/**
 * Plain server reply with only a success flag and a message.
 */
public class BaseInfo {
    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}

package com.obrilio.silent.util;

/**
 * Answer of a silent check request: the middle-table check reports "success", the other checks
 * a "code" (TOPIIMS200 when passed); both carry "msg".
 */
public class SilentResponse {
    private boolean success;
    private String code;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

package com.fentador.qcdzhapp.bean;

/**
 * ID-card OCR reply: a success flag, a message and the recognised card data ("obj").
 */
public class DiscernResultBean {
    private boolean success;
    private String msg;
    private ObjBean obj;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public ObjBean getObj() {
        return obj;
    }

    /**
     * Recognised card data: name, ID number and validity period (16 characters, yyyyMMddyyyyMMdd,
     * start then end).
     */
    public static class ObjBean {
        private String name;
        private String number;
        private String timeLimit;

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public String getTimeLimit() {
            return timeLimit;
        }
    }
}

package com.fentador.qcdzhapp.bean;

/**
 * XinAn signature-cache reply ("getCertAndPicOrSign", type 3): result code ("0X00000000" = ok),
 * message and the document hash to sign.
 */
public class XinAnHashBean {
    private String result_code;
    private String msg;
    private DataBean data;

    public String getResult_code() {
        return result_code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * The hash to sign (Base64) and its id.
     */
    public static class DataBean {
        private String hash_id;
        private String hash;

        public String getHash_id() {
            return hash_id;
        }

        public String getHash() {
            return hash;
        }
    }
}

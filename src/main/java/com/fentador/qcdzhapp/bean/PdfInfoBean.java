package com.fentador.qcdzhapp.bean;

/**
 * PDF details sent for signing (the "object" of the "getUpLoadDatumItemBySendMsgId" reply): its
 * version, as text.
 */
public class PdfInfoBean {
    private String version;

    public String getVersion() {
        return version;
    }
}

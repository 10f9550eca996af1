package com.fentador.qcdzhapp.bjca;

/**
 * Constants of the BJCA (北京CA) signing SDK, used the Kotlin-object way:
 * {@code BjcaConatnt.INSTANCE.getSUCCESS_CODE()}.
 */
public final class BjcaConatnt {

    public static final BjcaConatnt INSTANCE = new BjcaConatnt();

    /** errCode of a successful Signet result. */
    private final String SUCCESS_CODE = "0x00000000";

    private BjcaConatnt() {
    }

    public String getSUCCESS_CODE() {
        return SUCCESS_CODE;
    }
}

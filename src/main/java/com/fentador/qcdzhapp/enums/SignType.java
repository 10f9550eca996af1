package com.fentador.qcdzhapp.enums;

/**
 * Signing method and how it was reached: XinAn CA or handwriting, directly, by QR scan (SM) or by
 * a shared link (SHARE).
 */
public enum SignType {
    SIGN_XINAN,
    SIGN_HAND,
    SIGN_HAND_SM,
    SIGN_HAND_SHARE,
    SIGN_XINAN_SHARE,
    SIGN_XINAN_SM
}

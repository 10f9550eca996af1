package com.fentador.qcdzhapp.enums;

/**
 * Real-name certification method whose result is saved to the server. Each one maps to an
 * authType and its own set of pictures.
 */
public enum CertRealType {
    BANK_CERT,
    ALIPAY_CERT,
    SILENT_LIVE_CERT,
    POLICE_CERT,
    TENCENT_CERT,
    TENCENT_NN_CERT
}

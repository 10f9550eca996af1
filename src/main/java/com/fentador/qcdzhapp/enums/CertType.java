package com.fentador.qcdzhapp.enums;

/**
 * Certificate authority to apply to, passed as a Serializable intent extra.
 */
public enum CertType {
    XINAN_CERT,
    BJCA_CERT
}

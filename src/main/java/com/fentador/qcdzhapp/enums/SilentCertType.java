package com.fentador.qcdzhapp.enums;

/**
 * Level of the silent liveness check, passed as a Serializable intent extra. EASY compares
 * identity data only; MIDDLE also sends the face image.
 */
public enum SilentCertType {
    EASY,
    MIDDLE
}

package com.fentador.qcdzhapp.certification.view;

/**
 * The police check under the name the scanned-code dispatcher (ZXingUtil) starts it by; the
 * screen is PoliceCertActivity's.
 */
public class PoliceCertActivity2 extends PoliceCertActivity {
}

package com.fentador.qcdzhapp.config;

/**
 * The area code the app works for when a host app embeds it (SjMainActivity, JumpActivity).
 */
public class GsConfig {

    public static String AREA = "460000";
}

/*
 * Lazily creates and returns one shared instance; the class has no other state or behaviour.
 */
package com.fentador.qcdzhapp.utils;

public class PhotoSelectUtil {

    private static PhotoSelectUtil util;

    private PhotoSelectUtil() {
    }

    public synchronized static PhotoSelectUtil getUtil() {
        if (util == null) {
            util = new PhotoSelectUtil();
        }
        return util;
    }
}

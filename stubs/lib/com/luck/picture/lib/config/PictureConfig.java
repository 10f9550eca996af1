/* Stand-in for the PictureSelector library (com.luck.picture.lib, 2.x API), which no registry serves: only the members this app calls. */
package com.luck.picture.lib.config;

/** Selection constants. */
public final class PictureConfig {

    private PictureConfig() {
    }

    /** Pick one item. */
    public static final int SINGLE = 1;
}

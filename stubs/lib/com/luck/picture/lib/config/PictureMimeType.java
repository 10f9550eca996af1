/* Stand-in for the PictureSelector library (com.luck.picture.lib, 2.x API), which no registry serves: only the members this app calls. */
package com.luck.picture.lib.config;

/** The kinds of media a gallery can be opened for. */
public final class PictureMimeType {

    private PictureMimeType() {
    }

    /** Images only. */
    public static int ofImage() {
        return 1;
    }
}

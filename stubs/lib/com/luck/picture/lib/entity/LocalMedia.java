/* Stand-in for the PictureSelector library (com.luck.picture.lib, 2.x API), which no registry serves: only the members this app calls. */
package com.luck.picture.lib.entity;

/** One picked file. This stand-in never crops, so the crop path is always null. */
public class LocalMedia {

    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    /** Absolute path of the picked file. */
    public String getPath() {
        return path;
    }

    /** Path of the cropped copy; null, since nothing is cropped. */
    public String getCutPath() {
        return null;
    }

    /** Whether a cropped copy exists; always false. */
    public boolean isCut() {
        return false;
    }
}

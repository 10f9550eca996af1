/* Stand-in for SenseTime's silent liveness SDK (com.sensetime.senseid.sdk.liveness.silent), which no registry serves: only the members this app calls. */
package com.sensetime.senseid.sdk.liveness.silent.common.type;

/**
 * Width and height of a frame in pixels.
 */
public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

/* Stand-in for SenseTime's silent liveness SDK (com.sensetime.senseid.sdk.liveness.silent), which no registry serves: only the members this app calls. */
package com.sensetime.senseid.sdk.liveness.silent.common.type;

/**
 * Pixel layout of a frame handed to SilentLivenessApi.inputData.
 */
public enum PixelFormat {
    /** The camera preview's YUV 4:2:0 layout: a full Y plane, then interleaved V and U. */
    NV21
}

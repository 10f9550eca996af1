/* Stand-in for SenseTime's silent liveness SDK (com.sensetime.senseid.sdk.liveness.silent), which no registry serves: only the members this app calls. */
package com.sensetime.senseid.sdk.liveness.silent;

import android.graphics.Rect;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

import java.util.List;

/**
 * Answers of SilentLivenessApi, all on the main thread.
 */
public interface OnLivenessListener {
    /** init found its licence and models; start may be called. */
    void onInitialized();

    /**
     * The state of the face in the latest frame. trackingStatus: 0 tracked, 1 no face, 2 out of the
     * region; distanceStatus: -1 too close, 0 fine, 1 too far; brightnessStatus: -1 too dark, 0
     * fine, 1 too bright.
     */
    void onFaceStatusChanged(int trackingStatus, FaceOcclusion occlusion, int distanceStatus, int brightnessStatus);

    /**
     * A live face was found. pictures holds JPEG bytes (byte[]) of the upright picture, faceRects the
     * face in each picture; resultData is the first picture.
     */
    void onSuccess(byte[] resultData, List pictures, List<Rect> faceRects);

    /** init or the detection failed; the lists are empty and resultData is null. */
    void onFailure(ResultCode code, byte[] resultData, List pictures, List<Rect> faceRects);
}

/* Stand-in for SenseTime's silent liveness SDK (com.sensetime.senseid.sdk.liveness.silent), which no registry serves: only the members this app calls. */
package com.sensetime.senseid.sdk.liveness.silent;

/**
 * Which parts of the face are covered. Each status is 0 (unknown), 1 (visible) or 2 (covered).
 */
public class FaceOcclusion {
    public static final int COVERED = 2;

    private final int browOcclusionStatus;
    private final int eyeOcclusionStatus;
    private final int noseOcclusionStatus;
    private final int mouthOcclusionStatus;

    public FaceOcclusion(int brow, int eye, int nose, int mouth) {
        browOcclusionStatus = brow;
        eyeOcclusionStatus = eye;
        noseOcclusionStatus = nose;
        mouthOcclusionStatus = mouth;
    }

    /** Whether any part is covered. */
    public boolean isOcclusion() {
        return browOcclusionStatus == COVERED || eyeOcclusionStatus == COVERED
                || noseOcclusionStatus == COVERED || mouthOcclusionStatus == COVERED;
    }

    public int getBrowOcclusionStatus() {
        return browOcclusionStatus;
    }

    public int getEyeOcclusionStatus() {
        return eyeOcclusionStatus;
    }

    public int getNoseOcclusionStatus() {
        return noseOcclusionStatus;
    }

    public int getMouthOcclusionStatus() {
        return mouthOcclusionStatus;
    }
}

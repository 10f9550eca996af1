/* Stand-in for SenseTime's silent liveness SDK (com.sensetime.senseid.sdk.liveness.silent), which no registry serves: only the members this app calls. */
package com.sensetime.senseid.sdk.liveness.silent.common.type;

/**
 * Why a liveness detection ended without a result.
 */
public enum ResultCode {
    /** The camera could not be used (no permission, or taken by another app). */
    STID_E_PERMISSION_DENIED,
    /** The licence file is not where init was told to look. */
    STID_E_LICENSE_FILE_NOT_FOUND,
    /** The licence file was refused. */
    STID_E_LICENSE_INVALID,
    /** A model file is not where init was told to look. */
    STID_E_MODEL_FILE_NOT_FOUND,
    /** start was called before init succeeded. */
    STID_E_CALL_API_IN_WRONG_STATE,
    /** No live face was found before the detection time ran out. */
    STID_E_TIMEOUT,
    /** The frames could not be read as a face picture. */
    STID_E_DETECT_FAIL,
    /** The face was judged not live (a photo, screen or mask). */
    STID_E_HACK
}

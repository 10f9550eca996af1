package com.obrilio.silent.util;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

/**
 * Result codes of SilentLivenessActivity. Besides RESULT_OK (-1) and RESULT_CANCELED (0) the
 * capture ends with one of these, which SilentLiveStartActivity turns into its failure texts.
 */
public class ActivityUtils {
    public static final int RESULT_PERMISSION = 2;
    public static final int RESULT_LICENSE_NOT_FOUND = 4;
    public static final int RESULT_STATE = 5;
    public static final int RESULT_LICENSE = 8;
    public static final int RESULT_TIMEOUT = 9;
    public static final int RESULT_MODEL_NOT_FOUND = 11;
    public static final int RESULT_DETECT_FAIL = 15;

    /**
     * The activity result code of an SDK failure. A face judged not live counts as a failed
     * detection.
     */
    public static int convertResultCode(ResultCode code) {
        switch (code) {
            case STID_E_PERMISSION_DENIED:
                return RESULT_PERMISSION;
            case STID_E_LICENSE_FILE_NOT_FOUND:
                return RESULT_LICENSE_NOT_FOUND;
            case STID_E_CALL_API_IN_WRONG_STATE:
                return RESULT_STATE;
            case STID_E_LICENSE_INVALID:
                return RESULT_LICENSE;
            case STID_E_TIMEOUT:
                return RESULT_TIMEOUT;
            case STID_E_MODEL_FILE_NOT_FOUND:
                return RESULT_MODEL_NOT_FOUND;
            default:
                return RESULT_DETECT_FAIL;
        }
    }
}

/* Stand-in for SenseTime's silent liveness SDK (com.sensetime.senseid.sdk.liveness.silent), which no registry serves: only the members this app calls. */
package com.sensetime.senseid.sdk.liveness.silent;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

import java.io.File;
import java.util.Collections;

/**
 * The silent liveness engine. init checks the licence and the five model files and answers the
 * listener on the main thread.
 * <p>
 * The licence check stays in force: a licence is signed by SenseTime and no key to verify it is
 * held here, so every licence is refused and init never succeeds. The other calls answer as they
 * do before a successful init.
 */
public final class SilentLivenessApi {
    private static final String VERSION = "standin-2.0";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static OnLivenessListener sListener;

    private SilentLivenessApi() {
    }

    /**
     * Loads the licence and models. The answer, onInitialized or onFailure, comes later on the main
     * thread.
     */
    public static void init(Context context, String licensePath, String detectModelPath, String alignModelPath,
                            String qualityModelPath, String livenessModelPath, String antiSpoofingModelPath,
                            final OnLivenessListener listener) {
        sListener = listener;
        final ResultCode error = check(licensePath, detectModelPath, alignModelPath, qualityModelPath,
                livenessModelPath, antiSpoofingModelPath);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    fail(error);
                } else {
                    listener.onInitialized();
                }
            }
        });
    }

    /** The licence must be present and the models too, then the licence must verify. */
    private static ResultCode check(String licensePath, String... modelPaths) {
        if (licensePath == null || !new File(licensePath).isFile()) {
            return ResultCode.STID_E_LICENSE_FILE_NOT_FOUND;
        }
        for (String model : modelPaths) {
            if (model == null || !new File(model).isFile()) {
                return ResultCode.STID_E_MODEL_FILE_NOT_FOUND;
            }
        }
        if (!verifyLicense(licensePath)) {
            return ResultCode.STID_E_LICENSE_INVALID;
        }
        return null;
    }

    /**
     * No key to check SenseTime's signature on a licence is held here, so every licence is refused.
     */
    private static boolean verifyLicense(String licensePath) {
        return false;
    }

    /** Has no effect before a successful init. */
    public static void setFaceDistanceRate(float min, float max) {
    }

    /** Before a successful init a start fails with STID_E_CALL_API_IN_WRONG_STATE. */
    public static void start() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                fail(ResultCode.STID_E_CALL_API_IN_WRONG_STATE);
            }
        });
    }

    /** No detection runs, so there is nothing to stop. */
    public static void stop() {
    }

    public static String getSdkVersion() {
        return VERSION;
    }

    /** No detection runs, so frames are ignored. */
    public static void inputData(byte[] data, PixelFormat format, Size size, Rect region, boolean mirror,
                                 int orientation) {
    }

    private static void fail(ResultCode code) {
        if (sListener != null) {
            sListener.onFailure(code, null, Collections.emptyList(), Collections.<Rect>emptyList());
        }
    }
}

/* Stand-in for the Megvii FaceID liveness SDK's com.megvii.lv5.sdk.manager.MegLiveManager, which no registry serves: only the members this app calls. */
package com.megvii.lv5.sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Starts liveness detection. The detector (camera, face model and the FaceID service) is not part
 * of this build: preparation always fails with CODE_NO_DETECTOR, reported through
 * onPreDetectFinish; no detection runs and nothing is reported as passed.
 */
public class MegLiveManager {

    /** Preparation failed: this device has no liveness detector. */
    public static final int CODE_NO_DETECTOR = 2000;
    public static final String MSG_NO_DETECTOR = "NO_LIVENESS_DETECTOR";

    private static MegLiveManager instance;

    private MegLiveManager() {
    }

    public static synchronized MegLiveManager getInstance() {
        if (instance == null) {
            instance = new MegLiveManager();
        }
        return instance;
    }

    /**
     * Prepares and runs one detection with config; the outcome reaches listener on the main
     * thread after this call returns.
     */
    public void startDetect(Context context, MegLiveDetectConfig config, final MegLiveDetectListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPreDetectFinish(CODE_NO_DETECTOR, MSG_NO_DETECTOR);
            }
        });
    }
}

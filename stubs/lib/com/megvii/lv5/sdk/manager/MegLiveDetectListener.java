/* Stand-in for the Megvii FaceID liveness SDK's com.megvii.lv5.sdk.manager.MegLiveDetectListener, which no registry serves: only the members this app calls. */
package com.megvii.lv5.sdk.manager;

/**
 * Results of one detection. Code 1000 is success and 1011 a cancel by the user; any other code is
 * a failure named by errMsg.
 */
public interface MegLiveDetectListener {

    /** The detection's result, with the service's liveness result text. */
    void onDetectFinish(int code, String errMsg, String livenessResultStr);

    /** The path of the close-up face image taken during detection. */
    void onLivenessFileCallback(String livenessFilePath);

    /** The result of the preparation before detection (token, device, model). */
    void onPreDetectFinish(int code, String errMsg);
}

/* Stand-in for the Megvii FaceID liveness SDK's com.megvii.lv5.sdk.manager.MegLiveDetectConfig, which no registry serves: only the members this app calls. */
package com.megvii.lv5.sdk.manager;

/**
 * Settings of one liveness detection: the business token from the FaceID service, its host and the
 * path of the detector model.
 */
public class MegLiveDetectConfig {

    private String bizToken;
    private String host;
    private String modelPath;

    public void setBizToken(String bizToken) {
        this.bizToken = bizToken;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }
}

package cn.org.bjca.faceidlivecheck;

import java.io.Serializable;

/**
 * Receives the outcome of one LiveActivity run. onFailCallback is called from PermissionDialog
 * when the camera permission is refused.
 */
public abstract class FaceIDCallback implements Serializable {

    /**
     * 人脸识别结果
     *
     * @param code              错误码
     * @param errorName         错误码标识
     * @param livenessResultStr 活体结果
     */
    public abstract void onDetectFinish(int code, String errorName, String livenessResultStr);

    /**
     * 人脸近照回调
     *
     * @param livenessFilePath 活体近图文件路径
     */
    public abstract void onLivenessFileCallback(String livenessFilePath);

    /**
     * 预检测结果
     *
     * @param code              错误码
     * @param errorName         错误码标识
     */
    public abstract void onPreDetectFinish(int code, String errorName);

    /**
     * 无相机权限回调
     */
    public abstract void onFailCallback();

}

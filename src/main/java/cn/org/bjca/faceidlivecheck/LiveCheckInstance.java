/*
 * Lazily created entry point that starts a liveness run by storing the callback in LiveActivity's
 * static field, then launching LiveActivity with the token as its "token" extra.
 */
package cn.org.bjca.faceidlivecheck;

import android.content.Context;
import android.content.Intent;

public class LiveCheckInstance {

    public static LiveCheckInstance instance;

    public static LiveCheckInstance getInstance() {
        if (null == instance) {
            instance = new LiveCheckInstance();
        }
        return instance;
    }

    /**
     * 人脸识别
     */
    public void startLiveCheck(Context context, String token, FaceIDCallback callback) {
        Intent intent = new Intent();
        intent.putExtra("token", token);
        LiveActivity.callback = callback;
        intent.setClass(context, LiveActivity.class);
        context.startActivity(intent);
    }

}

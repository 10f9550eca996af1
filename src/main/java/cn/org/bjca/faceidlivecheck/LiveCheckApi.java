/*
 * Starts a liveness check through LiveCheckInstance and turns its callback events into one Handler
 * message whose what is 1. Two variants share the same mapping: one puts errCode and errMsg into a
 * JSONObject, the other fills a LiveCheckResult. Raw code 1000 maps to success and 1011 to user
 * cancel; any other code maps to the exception code with the error name appended to its message.
 * onFailCallback maps to the permission code. A pre-detect result of 1000 sends nothing, so the
 * outcome then comes from onDetectFinish.
 */
package cn.org.bjca.faceidlivecheck;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveCheckApi  {

    /**
     * Replaced with a new instance by every callback event in both variants; only the
     * LiveCheckResult variant fills it and sends it.
     */
    public LiveCheckResult liveCheckResult;


    /**
     * 向handler发送消息
     *
     * @param what    消息类型
     * @param obj     消息内容,可为null
     * @param handler 接收消息的Handler
     */
    public static void sendMessage(int what, Object obj, Handler handler) {
        // Message.obtain takes a message from the global pool instead of allocating one. Delivery
        // happens on the thread of the handler's Looper, and handler must not be null.
        Message message = Message.obtain();
        message.what = what;
        if (obj != null) {
            message.obj = obj;
        }
        handler.sendMessage(message);
    }

    /**
     * 活检调用,结果以JSONObject发送.
     *
     * @param context 启动的Context
     * @param token   活检token
     * @param handler 接收结果的Handler
     */
    private void startLiveCheckFrameWorkInvoke(final Context context, String token, final Handler handler) {

        LiveCheckInstance.getInstance().startLiveCheck(context, token, new FaceIDCallback() {
            @Override
            public void onDetectFinish(int code, String errorName, String livenessResultStr) {
                liveCheckResult = new LiveCheckResult();
                JSONObject resultJson = new JSONObject();
                try {
                    // Example: code 1011 gives CODE_USER_CANCEL, and code 1000 gives CODE_SUCCESS.
                    // Any other code with errorName "X" gives CODE_EXCEPTION, with errMsg set to
                    // MSG_EXCEPTION followed by "X".
                    if (1011 == code) {
                        resultJson.put("errCode", ResultCode.CODE_USER_CANCEL);
                        resultJson.put("errMsg", ResultCode.MSG_USER_CANCEL);
                    } else if (1000 == code) {
                        resultJson.put("errCode", ResultCode.CODE_SUCCESS);
                        resultJson.put("errMsg", ResultCode.MSG_SUCCESS);
                    } else {
                        resultJson.put("errCode", ResultCode.CODE_EXCEPTION);
                        resultJson.put("errMsg", ResultCode.MSG_EXCEPTION + errorName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Outside the try, so a message is sent even if a put threw, carrying whichever
                // fields were already set.
                sendMessage(1, resultJson, handler);
            }

            // The liveness file path is ignored here, and no message is sent for it.
            @Override
            public void onLivenessFileCallback(String livenessFilePath) {

            }

            @Override
            public void onPreDetectFinish(int code, String errorName) {
                liveCheckResult = new LiveCheckResult();
                JSONObject resultJson = new JSONObject();
                // Only a failing pre-detect reports here. On 1000 the check continues, and
                // onDetectFinish sends the final result.
                if (1000 != code) {
                    try {
                        resultJson.put("errCode", ResultCode.CODE_EXCEPTION);
                        resultJson.put("errMsg", ResultCode.MSG_EXCEPTION + errorName);
                        // Inside the try, so a JSONException means no message is sent for this
                        // event.
                        sendMessage(1, resultJson, handler);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailCallback() {
                liveCheckResult = new LiveCheckResult();
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("errCode", ResultCode.CODE_PERMISSION);
                    resultJson.put("errMsg", ResultCode.MSG_PERMISSION);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendMessage(1, resultJson, handler);
            }

        });

    }


    /**
     * 活检调用,结果以LiveCheckResult发送
     *
     * @param context 启动的Context
     * @param token   活检token
     * @param handler 接收结果的Handler
     */
    private void startLiveCheckInvoke(final Context context, String token, final Handler handler) {

        LiveCheckInstance.getInstance().startLiveCheck(context, token, new FaceIDCallback() {
            @Override
            public void onDetectFinish(int code, String errorName, String livenessResultStr) {

                liveCheckResult = new LiveCheckResult();
                // Same mapping as the JSON variant, but the LiveCheckResult object itself becomes
                // message.obj.
                if (1011 == code) {
                    liveCheckResult.setErrCode(ResultCode.CODE_USER_CANCEL);
                    liveCheckResult.setErrMsg(ResultCode.MSG_USER_CANCEL);
                } else if (1000 == code) {
                    liveCheckResult.setErrCode(ResultCode.CODE_SUCCESS);
                    liveCheckResult.setErrMsg(ResultCode.MSG_SUCCESS);
                } else {
                    liveCheckResult.setErrCode(ResultCode.CODE_EXCEPTION);
                    liveCheckResult.setErrMsg(ResultCode.MSG_EXCEPTION + errorName);
                }

                sendMessage(1, liveCheckResult, handler);
            }

            @Override
            public void onLivenessFileCallback(String livenessFilePath) {

            }

            @Override
            public void onPreDetectFinish(int code, String errorName) {

                liveCheckResult = new LiveCheckResult();

                // As in the JSON variant, a successful pre-detect sends nothing, and
                // onDetectFinish delivers the outcome.
                if (1000 != code) {
                    liveCheckResult.setErrCode(ResultCode.CODE_EXCEPTION);
                    liveCheckResult.setErrMsg(ResultCode.MSG_EXCEPTION + errorName);
                    sendMessage(1, liveCheckResult, handler);
                }
            }

            @Override
            public void onFailCallback() {
                // A fresh result carrying the permission error code is sent as message.obj.
                liveCheckResult = new LiveCheckResult();
                liveCheckResult.setErrCode(ResultCode.CODE_PERMISSION);
                liveCheckResult.setErrMsg(ResultCode.MSG_PERMISSION);
                sendMessage(1, liveCheckResult, handler);
            }

        });

    }

}

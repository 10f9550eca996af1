/*
 * Callback that receives the text reply of a verification-code request.
 */
package com.fentador.qcdzhapp.login.callback;

public interface MsgListener {
    /**获取验证码*/
    void onMsgReply(String msg);
}

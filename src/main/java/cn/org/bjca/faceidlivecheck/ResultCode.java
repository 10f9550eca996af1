/*
 * String result codes paired with messages by suffix. LiveCheckApi posts them as errCode and
 * errMsg, appending the SDK's error name after MSG_EXCEPTION.
 */
package cn.org.bjca.faceidlivecheck;

public interface ResultCode {

    /**
     * 成功
     */
    String CODE_SUCCESS = "0";
    String MSG_SUCCESS = "成功";

    /**
     * 预成功
     */
    String CODE_PRE_SUCCESS = "1";
    String MSG_PRE_SUCCESS = "预成功";

    /**
     * 用户取消
     */
    String CODE_USER_CANCEL = "2";
    String MSG_USER_CANCEL = "用户取消操作";

    /**
     * 异常
     */
    String CODE_EXCEPTION = "3";
    String MSG_EXCEPTION = "异常：";

    /**
     * 无相机权限
     */
    String CODE_PERMISSION = "4";
    String MSG_PERMISSION = "为正确使用功能,请授予相机权限";

}

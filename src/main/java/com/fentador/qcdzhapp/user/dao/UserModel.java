package com.fentador.qcdzhapp.user.dao;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fentador.qcdzhapp.user.callback.UserListener;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;

import java.util.HashMap;

/**
 * The user's session on this device.
 */
public class UserModel {

    /**
     * Login prefs written by LoginModel / LoginModelHeNan, cleared on logout.
     */
    private static final String[] LOGIN_KEYS = {"user", "token", "entName", "userName", "userNumber",
            "userId", "flowTypeSign", "flowType"};

    /**
     * 退出登录: the server is told to end the session (its answer is not waited for), and the
     * logged-in user and the token are forgotten here.
     */
    public void quit(UserListener listener) {
        String token = SystemUtil.getSharedString("token");
        if (!TextUtils.isEmpty(token)) {
            HashMap<String, String> params = new HashMap<>(1);
            params.put("token", token);
            AppUtils.getInstance().doVolley(AppUtils.getInstance().getUrl("logout"), params,
                    new Handler(Looper.getMainLooper(), msg -> {
                        LogUtil.e("退出登录：" + msg.getData().getString("value"));
                        return true;
                    }));
        }
        SystemUtil.setSharedBoolean("isLogin", false);
        for (String key : LOGIN_KEYS) {
            SystemUtil.setSharedString(key, null);
        }
        listener.success();
    }
}

/*
 * Sends the network requests behind the login screen and turns their replies into listener calls.
 * Each request builds a parameter map, posts it through AppUtils.doVolley and handles the reply in
 * an anonymous Handler. In that Handler, what equal to 1 means a reply body is in the "value"
 * entry of the message data. login writes the session (token, raw user JSON, name, paper number,
 * id) to shared storage, and smLogin reads the token, userNumber and user entries back, so a
 * successful login has to come before a scan login. The other methods read the area list, check
 * input focus and save the area code.
 */
package com.fentador.qcdzhapp.login.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.google.gson.Gson;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.BaseInfo;
import com.fentador.qcdzhapp.bean.UserBean;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.login.callback.EditTextFocusedListener;
import com.fentador.qcdzhapp.login.callback.LoginListener;
import com.fentador.qcdzhapp.login.callback.MsgListener;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LoginModel {
    /**
     * 发送短信
     */
    @SuppressLint("HandlerLeak")
    public void sendMessage(String userName, String password, MsgListener listener) {
        String url = AppUtils.getInstance().getUrl(Api.PHONE_CODE);

        HashMap<String, String> params = new HashMap<>(3);
        params.put("username", userName);
        params.put("password", password);

        LogUtil.e("访问url：" + url);
        // Only the key names are logged, so the password value does not reach the log.
        LogUtil.e("请求参数：" + params.keySet());
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LogUtil.e("handleMessage: " + msg.getData().getString("value"));
                // Any what other than 1 is reported as a network failure without trying to parse
                // the body.
                if (msg.what != 1) {
                    listener.onMsgReply("网络异常");
                } else {
                    try {
                        String res = msg.getData().getString("value");
                        Gson gson = new Gson();
                        // A body that fails to parse throws here, and so does a null body, because
                        // Gson returns null and getMsg then fails; both fall into the catch branch
                        // with a fixed failure text.
                        BaseInfo baseInfo = gson.fromJson(res, BaseInfo.class);
                        listener.onMsgReply(baseInfo.getMsg());
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onMsgReply("发送短信失败");
                    }
                }
            }
        });
    }

    /**
     * 登录
     */
    @SuppressLint("HandlerLeak")
    public void login(Context context, String userName, String psw, String phoneCode, LoginListener listener) {
        String url = AppUtils.getInstance().getUrl(Api.LOGIN);

        HashMap<String, String> params = new HashMap<>(3);
        params.put("username", userName);
        params.put("password", psw);
        params.put("phoneCode", phoneCode);

        LogUtil.e("用户登录地址：" + url);
        LogUtil.e("用户登录的参数：" + params.keySet());
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 1) {
                    LogUtil.e("请求失败：" + msg.getData().getString("value"));
                    listener.loginFail("网络异常");
                } else {
                    String res = msg.getData().getString("value");
                    LogUtil.e("登录返回值：" + res);
                    try {
                        JSONObject object = new JSONObject(res);
                        // A missing success field counts as false, so the reply goes to loginFail
                        // with its msg, which is empty when msg is absent.
                        boolean success = object.optBoolean("success", false);
                        if (success) {
                            // entUser is kept as a raw JSON string: it is stored as-is under
                            // "user" and parsed again below into EntUserBean.
                            String user = object.optString("entUser");
                            SystemUtil.setSharedString("user", user);
                            Gson gson1 = new Gson();
                            // The whole reply is parsed for the top-level token, entName and
                            // flowTypeSign, while the nested user fields come from the separate
                            // entUser parse.
                            UserBean mUserBean = gson1.fromJson(res, UserBean.class);
                            SystemUtil.setSharedString("token", mUserBean.getToken());
                            SystemUtil.setSharedString("entName", mUserBean.getEntName());
                            // isLogin is set before the nested user parse; if that parse or a
                            // getter throws, the entries already written stay stored and the catch
                            // still reports loginFail.
                            SystemUtil.setSharedBoolean("isLogin", true);
                            Gson gson = new Gson();
                            UserBean.EntUserBean bean = gson.fromJson(user, UserBean.EntUserBean.class);
                            String name = bean.getElename();
                            String number = bean.getElepapernumber();
                            SystemUtil.setSharedString("userName", name);
                            SystemUtil.setSharedString("userNumber", number);
                            SystemUtil.setSharedString("userId", bean.getId());
                            SystemUtil.setSharedString("flowTypeSign", mUserBean.getFlowTypeSign());
                            // loginSuccess is called only after every entry is written, so code
                            // reacting to it can read them from storage.
                            listener.loginSuccess();
                        } else {
                            String errorMsg = object.optString("msg");
                            listener.loginFail(errorMsg);
                        }
                    } catch (Exception e) {
                        listener.loginFail("数据异常");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 区域地址列表
     */
    public List<String> getAddressList(Context context) {
        // Arrays.asList returns a fixed-size list backed by the resource array, so callers cannot
        // add or remove entries.
        String[] array = context.getResources().getStringArray(R.array.area_list);
        return Arrays.asList(array);
    }

    /**
     * 检查各控件的输入框的焦点
     */
    public void checkFocused(List<EditText> list, EditTextFocusedListener listener){
        // onFocused fires once for each focused field in the list; a list with no focused field
        // produces no callback.
        for (EditText editText : list) {
            if (editText.hasFocus()){
                listener.onFocused();
            }
        }
    }

    /**保存地区信息*/
    public void saveAreaInfo(Context context, String areaCode) {
        AppUtils.getInstance().saveAreaCode(context, areaCode);
    }

    /**
     * 扫码登录
     */
    @SuppressLint("HandlerLeak")
    public void smLogin(HashMap<String, String> params, MessageCallback<String, String> callback) {
        String actionUrl;
        String address = AppUtils.getInstance().getAppserver(Config.AREA);

        // The scanned bu address is used only when it ends in .action and starts with the
        // configured server address plus a slash. For example, with server S, "S/app/x.action" is
        // used, while "S/app/x.do" or an address on another host falls back to S plus Api.URL.
        if (params.get("bu").endsWith(".action") && params.get("bu").startsWith(address + "/")) {
            actionUrl = params.get("bu");
        } else {
            actionUrl = address + Api.URL;
        }
        String loginUrl = AppUtils.getInstance().getLoginUrl(actionUrl, Api.SM_LOGIN);
        params.put("token", SystemUtil.getSharedString("token"));
        String number = SystemUtil.getSharedString("userNumber");

        // userNumber is written by login; when it is absent, the paper number is parsed out of the
        // stored user JSON instead.
        if (number == null) {
            String user = SystemUtil.getSharedString("user");
            Gson gson = new Gson();
            UserBean.EntUserBean bean = gson.fromJson(user, UserBean.EntUserBean.class);
            params.put("paperNumber", bean.getElepapernumber());
        } else {
            params.put("paperNumber", number);
        }
        LogUtil.e("扫码登录访问url：" + loginUrl);
        LogUtil.e("扫码登录参数：" + params.keySet());

        AppUtils.getInstance().doVolley(loginUrl, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 1) {
                    callback.fail("网络异常，请稍后再试");
                } else {
                    String res = msg.getData().getString("value");
                    LogUtil.e("扫码返回值：" + res);
                    try {
                        Gson gson = new Gson();
                        BaseInfo baseInfo = gson.fromJson(res, BaseInfo.class);
                        // The server's msg goes to success or fail according to its success flag.
                        if (baseInfo.isSuccess()) {
                            callback.success(baseInfo.getMsg());
                        } else {
                            callback.fail(baseInfo.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.fail("数据异常");
                    }
                }
            }
        });
    }
}

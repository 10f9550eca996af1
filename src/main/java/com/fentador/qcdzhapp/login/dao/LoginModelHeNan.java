/*
 * Runs the verification-code login flow for this region through static methods. sendMsg requests a
 * code; when the server answers with a prompt to choose a user, selectUser shows a dialog of the
 * returned accounts. On confirm, the dialog calls sendMsg again with isTelOrNumber "2" and the
 * chosen username. login then submits the username and code with an empty password and, on
 * success, writes the same session entries to shared storage as LoginModel.login. Results go to a
 * MessageCallback as success or fail text, and the dialog's choice is kept in the static
 * selectedIndex.
 */
package com.fentador.qcdzhapp.login.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.UserBean;
import com.fentador.qcdzhapp.bean.UserBeans;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModelHeNan {

    /**
     * Position in the user list of the open selection dialog. It is reset to 0 when a dialog is
     * built and updated by its radio buttons; being static, it is shared by every dialog and
     * caller.
     */
    private static int selectedIndex;

    /**
     * 获取验证码
     */
    @SuppressLint("HandlerLeak")
    public static void sendMsg(Context context, String isTelOrNumber, String userName, MessageCallback<String, String> callback) {
        String url = AppUtils.getInstance().getUrl(Api.PHONE_CODE);

        HashMap<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("isTelOrNumber", isTelOrNumber);

        LogUtil.e("发送短信参数：" + params.toString());
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The body is read before what is checked, so it is logged for failed requests
                // too.
                String res = msg.getData().getString("value");
                LogUtil.e("河南发送短信handleMessage: " + res);
                if (msg.what != 1) {
                    callback.fail("网络异常，请稍后再试");
                } else {
                    try {
                        JSONObject object = new JSONObject(res);
                        // A missing success field counts as false and leads to fail with the msg
                        // text, which is empty when msg is absent.
                        boolean success = object.optBoolean("success", false);
                        if (success) {
                            String tip = object.optString("msg");

                            // A success reply whose msg contains the select-user prompt carries a
                            // user list instead of confirming a sent code, so it goes to the
                            // dialog rather than straight to the callback.
                            if (tip.contains("请选择用户登录")) {
                                selectUser(context, res, callback);
                            } else {
                                if ("1".equals(isTelOrNumber)) {
                                    callback.success("短信发送成功");
                                } else {
                                    callback.success(userName);
                                }
                            }
                        } else {
                            String errorMsg = object.optString("msg");
                            callback.fail(errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.fail("数据异常，请稍后再试");
                    }
                }
            }
        });
    }

    /**
     * Parses the reply into UserBeans. If the entuser list is non-empty, it first reports success
     * with a prompt text and then shows the selection dialog; an empty list is reported as fail.
     * Nothing more reaches the callback until the user confirms, and the resent request then
     * reports its own result.
     */
    private static void selectUser(Context context, String res, MessageCallback<String, String> callback) {
        // The null replacement changes only the logged text; Gson parses the unmodified res below.
        LogUtil.e("替换后的结果:" + res.replace("null", "\"\""));

        Gson gson = new Gson();
        UserBeans userBeans = gson.fromJson(res, UserBeans.class);

        if (userBeans.getEntuserList().size() > 0) {
            callback.success("请选择登录用户");

            List<UserBeans.EntuserListBean> list = userBeans.getEntuserList();
            View view = View.inflate(context, R.layout.item_select_user, null);
            AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
            // The dialog is shown before its radio group is filled; buttons are then added to the
            // already inflated view.
            dialog.show();

            RadioGroup group = view.findViewById(R.id.radio_group);
            Button button = view.findViewById(R.id.btn_submit);
            // the first entry is checked by default
            selectedIndex = 0;
            for (int i = 0; i < list.size(); i++) {
                UserBeans.EntuserListBean bean = list.get(i);

                RadioButton radioButton = new RadioButton(context);
                radioButton.setText(bean.getUsername());

                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseUtil.getInstance().dip2px(40, context));
                radioButton.setMaxLines(1);
                radioButton.setEllipsize(TextUtils.TruncateAt.END);
                radioButton.setPadding(40, 0, 0, 0);
                // Before round i the loop has added 2i children (a button and a divider each
                // round), so index i*2 places each button right after the previous divider. For
                // three users the order is button, line, button, line, button.
                group.addView(radioButton, i * 2, params);

                // The last entry gets no divider after it.
                if (i != list.size() - 1) {
                    View line = new View(context);
                    line.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    line.setBackgroundColor(Color.parseColor("#444444"));
                    group.addView(line);
                }

                // Checking the first button matches selectedIndex starting at 0, so confirming
                // without touching the list picks entry 0.
                if (i == 0) {
                    radioButton.setChecked(true);
                }
                // i changes each round, so it is copied into a final local that the anonymous
                // listener can capture as its own position.
                int index = i;
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectedIndex = index;
                        }
                    }
                });
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm resends the code request with isTelOrNumber "2" and the chosen
                    // username. That reply reports the username through success, unless it again
                    // asks for a user choice. The dialog is cancelled after the request is queued.
                    String name = list.get(selectedIndex).getUsername();
                    LogUtil.e("你选择的是第:" + selectedIndex + "个，用户名是：" + name);
                    sendMsg(context, "2", name, callback);
                    dialog.cancel();
                }
            });


        } else {
            callback.fail("获取用户列表失败");
        }
    }

    /**
     * 登录请求
     */
    @SuppressLint("HandlerLeak")
    public static void login(String isTelOrNumber, String userName, String phoneCode, MessageCallback<String, String> callback) {
        String url = AppUtils.getInstance().getUrl(Api.LOGIN);
        HashMap<String, String> params = new HashMap<>(4);
        params.put("username", userName);
        params.put("phoneCode", phoneCode);
        params.put("isTelOrNumber", isTelOrNumber);
        params.put("password", "");

        LogUtil.e("访问url：" + url);
        LogUtil.e("河南登录请求值：" + params.keySet());

        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String res = msg.getData().getString("value");
                if (msg.what != 1) {
                    callback.fail("网络异常，请稍后再试");
                } else {
                    try {
                        JSONObject object = new JSONObject(res);
                        LogUtil.e("登录返回值：" + res);
                        boolean success = object.optBoolean("success", false);
                        if (success) {
                            String user = object.optString("entUser");
                            SystemUtil.setSharedString("user", user);
                            Gson gson = new Gson();
                            UserBean mUserBean = gson.fromJson(res, UserBean.class);
                            SystemUtil.setSharedString("token", mUserBean.getToken());
                            SystemUtil.setSharedString("entName", mUserBean.getEntName());
                            SystemUtil.setSharedBoolean("isLogin", true);

                            Gson gson1 = new Gson();
                            UserBean.EntUserBean bean = gson1.fromJson(user, UserBean.EntUserBean.class);
                            String name = bean.getElename();
                            String number = bean.getElepapernumber();
                            SystemUtil.setSharedString("userName", name);
                            SystemUtil.setSharedString("userNumber", number);
                            SystemUtil.setSharedString("userId", bean.getId());
                            SystemUtil.setSharedString("flowTypeSign", mUserBean.getFlowTypeSign());
                            callback.success("登录成功 ");
                        } else {
                            String errorMsg = object.optString("msg");
                            callback.fail(errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.fail("数据异常，请稍后再试");
                    }
                }
            }
        });
    }
}

/*
 * Searches the server endpoint found under key "zbybinfo" for a value, on behalf of the stored
 * user, and turns the reply into a list of CompanyList2.InfoListBean. The request goes through
 * AppUtils.doVolley, which answers on a Handler. A message whose what is 1 carries the JSON body
 * under "value", and any other message is treated as an error with its text under the same key.
 * Each path ends by calling callback.success or callback.fail.
 */
package com.fentador.qcdzhapp.already.dao;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.fentador.qcdzhapp.bean.CompanyList2;
import com.fentador.qcdzhapp.bean.UserBean;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;

import java.util.HashMap;
import java.util.List;

public class AlreadySearchModel {

    @SuppressLint("HandlerLeak")
    public void searchByName(String name, final MessageCallback<List<CompanyList2.InfoListBean>,String>callback){
        String realUrl = AppUtils.getInstance().getUrl("zbybinfo");
        HashMap<String,String> param = new HashMap<>();
        // The logged-in user stored as JSON under "user" supplies the id; without one (the search
        // is reachable logged out) nothing is sent.
        UserBean.EntUserBean user = new Gson().fromJson(SystemUtil.getSharedString("user"), UserBean.EntUserBean.class);
        if (user == null) {
            callback.fail("请先登录");
            return;
        }
        param.put("id",user.getId());
        param.put("token",SystemUtil.getSharedString("token"));
        param.put("value",name);
        // new Handler() binds to the calling thread's Looper. This method must therefore run on a
        // thread that has one, normally the main thread, and the reply is handled there too.
        AppUtils.getInstance().doVolley(realUrl, param, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 1) {
                    String error = msg.getData().getString("value");
                   callback.fail(error);
                    return;
                }
                try {
                    String json = msg.getData().getString("value");
                    LogUtil.e("查询到的结果:" + json);
                    // A null body makes Gson return null, and a malformed one makes it throw. In
                    // both cases the catch below turns the result into a fail with a fixed
                    // message.
                    CompanyList2 listByName = new Gson().fromJson(json,CompanyList2.class);
                    // The server's own success flag decides the outcome. When it is false, the
                    // reply's msg text becomes the failure message.
                    if (listByName.isSuccess()) {
                        List<CompanyList2.InfoListBean> list = listByName.getInfoList();
                        callback.success(list);
                    } else {
                        callback.fail(listByName.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.fail("数据异常");
                }
            }
        });
    }

}

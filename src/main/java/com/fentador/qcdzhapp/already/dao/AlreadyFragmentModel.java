package com.fentador.qcdzhapp.already.dao;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.CompanyList;
import com.fentador.qcdzhapp.bean.UserBean;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Model for the done-business tab: loads all of the user's businesses, one list per category.
 */
public class AlreadyFragmentModel {

    /**
     * Asks zbybinfo without a business type, so the reply carries every category
     * (infoListMC, infoListSL, ...). The Handler binds to the calling thread's Looper, so call
     * this from the UI thread.
     */
    @SuppressLint("HandlerLeak")
    public void getCompanyList(final MessageCallback<CompanyList, String> callback) {
        // Gson returns null for a missing stored user.
        UserBean.EntUserBean entUserBean = new Gson().fromJson(SystemUtil.getSharedString("user"), UserBean.EntUserBean.class);
        if (entUserBean == null || entUserBean.getId() == null) {
            callback.fail("请先登录");
            return;
        }
        String url = AppUtils.getInstance().getUrl(Api.COMPANYLIST);
        HashMap<String, String> param = new HashMap<>(2);
        param.put("id", entUserBean.getId());
        param.put("token", SystemUtil.getSharedString("token"));
        AppUtils.getInstance().doVolley(url, param, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String json = msg.getData().getString("value");
                LogUtil.e("已办业务列表：" + json);
                // what 2 carries the server's error text; a network failure has none.
                if (msg.what != 1) {
                    callback.fail(TextUtils.isEmpty(json) ? "获取已办信息失败" : json);
                    return;
                }
                CompanyList list;
                try {
                    JSONObject object = new JSONObject(json);
                    // success may come as a JSON boolean or as the string "true".
                    if (!TextUtils.equals("true", object.optString("success", "false"))) {
                        callback.fail(object.optString("msg", "获取已办信息失败"));
                        return;
                    }
                    list = new Gson().fromJson(json, CompanyList.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.fail("数据异常");
                    return;
                }
                // Outside the try, so an error in the receiver is not reported as bad data.
                callback.success(list);
            }
        });
    }
}

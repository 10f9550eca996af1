/*
 * Builds the list of business types the user may open, and fetches a count, both through
 * AppUtils.doVolley. Its Handler receives a Message whose what is 1 on success, with the response
 * text under the bundle key "value". getBusiList first asks the server which types are enabled. It
 * then filters the bundled businessType.json asset against that answer in getInfo and hands the
 * filtered list to the callback.
 */
package com.fentador.qcdzhapp.business.dao;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fentador.qcdzhapp.bean.BusiBean;
import com.fentador.qcdzhapp.bean.BusiCountBean;
import com.fentador.qcdzhapp.bean.BusiListBean;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessModel {
    public void getBusiList(final MessageCallback<List<BusiBean>, String> callback) {
        String url = AppUtils.getInstance().getUrl("getBusiTypeIsEnable");
        HashMap<String, String> map = new HashMap<>(1);
        map.put("apSign", "0");
        // A Handler built with a Callback uses the Looper of the thread that calls getBusiList, so
        // getInfo and the callback run on that thread.
        AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                LogUtil.e("已经启用业务：" + value);
                // Any what other than 1 counts as failure here, unlike getBusiCount, which ignores
                // values other than 1 and 2.
                if (msg.what != 1) {
                    callback.fail("获取可办业务失败");
                    return true;
                }
                try {
                    JSONObject object = new JSONObject(value);
                    // optString returns an empty string when the field is absent, so a missing
                    // field and an empty one both end in the same failure.
                    String enableTypes = object.optString("busiTypeIsEnable");
                    if (!TextUtils.isEmpty(enableTypes)) {
                        getInfo(enableTypes, callback);
                    } else {
                        callback.fail("获取可办业务失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.fail("获取可办业务失败");
                }
                return true;
            }
        }));
    }

    private void getInfo(String enableTypes, MessageCallback<List<BusiBean>, String> callback) {
        byte[] bytes = BaseUtil.getInstance().getAssetResource("businessType.json");
        if (bytes != null) {
            try {
                String json = new String(bytes, Charset.forName("utf-8"));
                BusiListBean listBean = new Gson().fromJson(json, BusiListBean.class);
                // A null listBean or data list throws inside the loop and is reported through the
                // catch as a failed read.
                List<BusiBean> datas = listBean.getData();
                List<BusiBean> list = new ArrayList<>();
                for (BusiBean bean : datas) {
                    String key = bean.getBusiType();
                    // contains is a substring test on the raw server string. With enableTypes
                    // "01,02", the key "01" is kept and "03" is dropped. Kept entries stay in the
                    // asset's order.
                    if (enableTypes.contains(key)) {
                        list.add(bean);
                    }
                    // Key "00" is also added when record_before_sign is true, even if the
                    // server did not enable it.
                    if (TextUtils.equals("00", key) && !enableTypes.contains(key)) {
                        if (SystemUtil.getSharedBoolean("record_before_sign", false)) {
                            list.add(bean);
                        }
                    }
                }
                callback.success(list);
            } catch (Exception e) {
                callback.fail("获取数据失败");
            }
        } else {
            callback.fail("获取数据失败");
        }

    }


    @SuppressLint("HandlerLeak")
    public void getBusiCount(final MessageCallback<BusiCountBean, String> callback) {
        String url = AppUtils.getInstance().getUrl("zbsl");
        HashMap<String, String> map = new HashMap<>();
        map.put("entUser", SystemUtil.getSharedString("user"));
        map.put("token", SystemUtil.getSharedString("token"));
        // The no-argument Handler binds to the calling thread's Looper, so getBusiCount must be
        // called from a thread that has one.
        AppUtils.getInstance().doVolley(url, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A what of 1 parses the response into a BusiCountBean and a what of 2 reports
                // failure. Any other value produces no callback at all.
                switch (msg.what) {
                    case 1:
                        String data = msg.getData().getString("value");
                        Gson gson = new Gson();
                        BusiCountBean bean = gson.fromJson(data, BusiCountBean.class);
                        callback.success(bean);
                        break;
                    case 2:
                        callback.fail("获取在办数量失败");
                        break;
                    default:
                        break;
                }
            }
        });
    }
}

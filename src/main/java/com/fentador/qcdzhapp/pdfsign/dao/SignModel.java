/*
 * Issues the signing screens' server requests through AppUtils.doVolley and turns each reply into
 * a MessageCallback success or failure. The Handlers here are built without a Looper argument, so
 * each method must be called on a thread that has one. getSignList and getAgentInfo parse replies
 * into SignPerson objects with Gson, and getSignCoord passes the raw body on. signOrder,
 * getSignModel, getSignWays and submit share request, which reads a success flag and either msg or
 * one named key. The class keeps no fields, so one instance can serve several screens.
 */
package com.fentador.qcdzhapp.pdfsign.dao;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.SignPerson;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server calls of the signing screens: signers, proxy agent, sign order, sign way, sign position
 * and the final submit. Every reply arrives on the calling thread's Looper.
 */
public class SignModel {

    /**
     * 获取签名人员列表. fail gets the server's message, or null when no usable reply came.
     */
    public void getSignList(String areaCode, String busiId, final MessageCallback<SignPerson, String> callback) {
        String url = AppUtils.getInstance().getUrl(areaCode, Api.SIGN_LIST);
        HashMap<String, String> map = new HashMap<>(1);
        map.put("id", busiId);
        LogUtil.e("获取签名列表地址：" + url);
        AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                LogUtil.e("获取签名人员信息列表：" + value);
                if (msg.what != 1) {
                    callback.fail(null);
                    return true;
                }
                try {
                    SignPerson person = new Gson().fromJson(value, SignPerson.class);
                    // A reply counts only with success set and a non-null allsign list; a
                    // successful reply without the list still fails.
                    if (person != null && person.isSuccess() && person.getAllsign() != null) {
                        callback.success(person);
                    } else {
                        // The raw text is parsed again to read msg; if value is not JSON, this
                        // throws and the catch below reports null.
                        callback.fail(new JSONObject(value).optString("msg", "获取签名人员信息失败"));
                    }
                } catch (Exception e) {
                    // Catches Gson's parse errors as well as the JSONException above, and both end
                    // in fail(null).
                    e.printStackTrace();
                    callback.fail(null);
                }
                return true;
            }
        }));
    }

    /**
     * 获取委托代理人信息: the agent ("agent") as a signer row.
     */
    public void getAgentInfo(String areaCode, String busiId, final MessageCallback<SignPerson.AllsignBean, String> callback) {
        String url = AppUtils.getInstance().getUrl(areaCode, Api.PROXY);
        HashMap<String, String> map = new HashMap<>(1);
        map.put("busiId", busiId);
        AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                LogUtil.e("委托代理人信息：" + value);
                if (msg.what != 1) {
                    callback.fail("网络异常,请稍后再试");
                    return true;
                }
                try {
                    // optJSONObject gives null when agent is missing or is not an object, which
                    // leads to the msg branch.
                    JSONObject agent = new JSONObject(value).optJSONObject("agent");
                    if (agent != null) {
                        // The agent object is serialised back to text and parsed with Gson into
                        // the signer row type.
                        callback.success(new Gson().fromJson(agent.toString(), SignPerson.AllsignBean.class));
                    } else {
                        callback.fail(new JSONObject(value).optString("msg", "获取委托代理人失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.fail("数据异常");
                }
                return true;
            }
        }));
    }

    /**
     * 校验签名顺序: whether cerNo may sign busiId now.
     */
    public void signOrder(String areaCode, String busiId, String cerNo, MessageCallback<String, String> callback) {
        HashMap<String, String> map = new HashMap<>(2);
        map.put("busiId", busiId);
        map.put("cerNo", cerNo);
        // key is null, so success receives the server's msg, which is an empty string if none is
        // sent.
        request(AppUtils.getInstance().getUrl(areaCode, Api.SIGN_ORDER), map, null, "签名顺序校验失败", callback);
    }

    /**
     * 获取业务签名方式: success gets "signModel" ("1"/"3" XinAn, "4" hand); a reply without it fails.
     */
    public void getSignModel(String areaCode, String busiId, MessageCallback<String, String> callback) {
        HashMap<String, String> map = new HashMap<>(1);
        map.put("busiId", busiId);
        // With a key set, a reply whose success is true but whose signModel is empty still fails.
        request(AppUtils.getInstance().getUrl(areaCode, Api.SIGN_MODEL), map, "signModel", "获取签名方式失败", callback);
    }

    /**
     * 签名方式和实名认证方式: success gets the signing ways "qmfs" the user may choose from.
     */
    public void getSignWays(String areaCode, MessageCallback<String, String> callback) {
        HashMap<String, String> map = new HashMap<>(1);
        // A fixed placeholder value; the request carries no other data.
        map.put("tag", "tag");
        request(AppUtils.getInstance().getUrl(areaCode, Api.QMFS), map, "qmfs", "获取签名方式失败", callback);
    }

    /**
     * 获取签名坐标: success gets the whole reply (pagenum, x0, y0, x1, y1), for SignCoodr.
     *
     * @param flag sxqm (hand), smca (XinAn), bjca or ""
     * @param tag  "hztzs" asks for the position on the administrative confirmation
     */
    public void getSignCoord(String areaCode, String userName, String busiId, String cerNo, String flag, String tag,
                             final MessageCallback<String, String> callback) {
        String url = AppUtils.getInstance().getUrl(areaCode, Api.SIGN_COORD);
        HashMap<String, String> map = new HashMap<>();
        map.put("cerNo", cerNo);
        map.put("id", busiId);
        map.put("userName", userName);
        map.put("flag", flag);
        // Only the tag hztzs adds the two extra fields; any other tag, including null, leaves them
        // out.
        if ("hztzs".equals(tag)) {
            map.put("hztzs", "hztzs");
            map.put("tag", "newApp");
        }
        LogUtil.e("签名坐标参数：" + map.toString());
        AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                // No success flag is checked here: any non-empty body is passed on, and the caller
                // must read pagenum and the coordinates from it.
                if (msg.what == 1 && !TextUtils.isEmpty(value)) {
                    callback.success(value);
                } else {
                    callback.fail("获取签名位置失败");
                }
                return true;
            }
        }));
    }

    /**
     * 完成业务受理 (submit the signed business).
     */
    public void submit(String areaCode, String busiId, String busiType, MessageCallback<String, String> callback) {
        HashMap<String, String> map = new HashMap<>(3);
        map.put("busiId", busiId);
        map.put("busiType", busiType);
        // The token comes from the app's shared settings, not from the caller.
        map.put("token", SystemUtil.getSharedString("token"));
        request(AppUtils.getInstance().getUrl(areaCode, Api.SUBMIT), map, null, "提交失败", callback);
    }

    /**
     * A request answered by {success, msg[, key]}: success gets the key's value (or msg when key
     * is null), fail the server's msg or failText.
     */
    private void request(String url, HashMap<String, String> map, final String key, final String failText,
                         final MessageCallback<String, String> callback) {
        LogUtil.e("请求：" + url + "，参数：" + map.toString());
        AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                LogUtil.e("返回值：" + value);
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject object = new JSONObject(value);
                            // optString gives an empty string for a missing key; for example,
                            // {success:true} with key signModel yields an empty string and fails
                            // below.
                            String result = key == null ? object.optString("msg") : object.optString(key);
                            // A null key accepts any success reply, even one without msg, while a
                            // named key also needs a non-empty value.
                            if (object.optBoolean("success", false) && (key == null || !TextUtils.isEmpty(result))) {
                                callback.success(result);
                            } else {
                                // failText is used only when the reply has no msg at all.
                                callback.fail(object.optString("msg", failText));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.fail("数据异常");
                        }
                        break;
                    // Code 2 passes on value's text, or failText when that text is empty.
                    case 2:
                        callback.fail(TextUtils.isEmpty(value) ? failText : value);
                        break;
                    // Any other code gets a fixed network message.
                    default:
                        callback.fail("网络异常,请稍后再试");
                        break;
                }
                return true;
            }
        }));
    }
}

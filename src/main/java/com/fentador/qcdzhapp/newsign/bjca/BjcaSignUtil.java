/*
 * Wraps the two server requests around a bjca signature: fetching the docId of the document to
 * sign for a message, then reporting the finished signature. Both methods build a form map, join
 * the server with an Api path, and pass through post. post parses the JSON reply on the main
 * thread and turns it into either a success value or a failure text for the caller's
 * MessageCallback. getSignData has to succeed first, because its docId is a parameter of
 * saveBjcaSignDate.
 */
package com.fentador.qcdzhapp.newsign.bjca;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * @Description: 北京CA签名的服务器请求：取签名文档编号、保存签名结果
 */
public class BjcaSignUtil {
    private static BjcaSignUtil util;

    private BjcaSignUtil() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized BjcaSignUtil getUtil() {
        if (util == null) {
            util = new BjcaSignUtil();
        }
        return util;
    }

    /**
     * 获取签名文档编号: success gets the docId of the document of sendMsgId that the SDK signs.
     */
    public void getSignData(String server, String sendMsgId, String randomCode, final MessageCallback<String, String> callback) {
        HashMap<String, String> map = new HashMap<>(2);
        map.put("sendMsgId", sendMsgId);
        // randomCode is optional: a null or empty value is left out of the form rather than sent
        // empty.
        if (!TextUtils.isEmpty(randomCode)) {
            map.put("randomCode", randomCode);
        }
        post(AppUtils.getInstance().getFullUrl(server, Api.BJCA_DATA), map, "获取签名数据失败", new MessageCallback<JSONObject, String>() {
            @Override
            public void success(JSONObject json) {
                String docId = json.optString("docId");
                // A reply with success true but no docId still fails, so callers receive a docId
                // only when it is non-empty.
                if (TextUtils.isEmpty(docId)) {
                    callback.fail("获取签名数据失败");
                } else {
                    callback.success(docId);
                }
            }

            @Override
            public void fail(String msg) {
                callback.fail(msg);
            }
        });
    }

    /**
     * 保存签名结果: tells the server that msspId signed docId on the PDF of version pdfVersion.
     */
    public void saveBjcaSignDate(String server, String sendMsgId, String randomCode, String docId, String msspId,
                                 String pdfVersion, final MessageCallback<String, String> callback) {
        HashMap<String, String> map = new HashMap<>(5);
        map.put("sendMsgId", sendMsgId);
        if (!TextUtils.isEmpty(randomCode)) {
            map.put("randomCode", randomCode);
        }
        // docId, msspId and pdfVersion are put as given, without the emptiness check that
        // randomCode gets.
        map.put("docId", docId);
        map.put("msspId", msspId);
        map.put("pdfVersion", pdfVersion);
        post(AppUtils.getInstance().getFullUrl(server, Api.BJCA_SUBMIT), map, "签名保存失败", new MessageCallback<JSONObject, String>() {
            @Override
            public void success(JSONObject json) {
                // The server's msg becomes the success text; a reply without msg gives the
                // default.
                callback.success(json.optString("msg", "签名成功"));
            }

            @Override
            public void fail(String msg) {
                callback.fail(msg);
            }
        });
    }

    /**
     * Posts map to url; success gets the reply when its success is true, fail the server's msg or
     * failText.
     */
    private void post(String url, HashMap<String, String> map, final String failText, final MessageCallback<JSONObject, String> callback) {
        LogUtil.e("北京CA签名请求：" + url + " " + map.toString());
        // The Handler is bound to the main Looper, so callbacks run on the UI thread whichever
        // thread made the call.
        AppUtils.getInstance().doVolley(url, map, new Handler(Looper.getMainLooper(), msg -> {
            String value = msg.getData().getString("value");
            LogUtil.e("北京CA签名返回值：" + value);
            // Code 1 means a reply body arrived, and only then is value parsed.
            if (msg.what == 1) {
                try {
                    JSONObject json = new JSONObject(value);
                    if (json.optBoolean("success", false)) {
                        callback.success(json);
                    } else {
                        // When success is false or missing, the server's msg is used if present,
                        // otherwise failText; for the save that is 签名保存失败.
                        callback.fail(json.optString("msg", failText));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.fail("数据异常，" + failText);
                }
            } else {
                // Other codes pass on value as the error text; a null value becomes a network
                // message ending in failText.
                callback.fail(value == null ? "网络异常，" + failText : value);
            }
            return true;
        }));
    }
}

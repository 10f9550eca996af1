package com.fentador.qcdzhapp.silentlive.util;

import android.app.Activity;
import android.os.Handler;

import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

/**
 * 国家政务认证: compares a person with the national records through the area's server. EASY sends
 * the identity data only; MIDDLE also uploads the liveness face picture. Dates are yyyyMMdd, a
 * long-term end date "00000000".
 */
public class SilentUtil {
    private static SilentUtil instance;

    public static synchronized SilentUtil getInstance() {
        if (instance == null) {
            instance = new SilentUtil();
        }
        return instance;
    }

    /**
     * Identity check (Api.SILENT_LIVE_EASY); success gets the server's message.
     */
    public void compareEasy(String areaCode, String name, String cerNo, String start, String end,
                            MessageCallback<String, String> callback) {
        String url = AppUtils.getInstance().getAppserver(areaCode) + Api.SILENT_LIVE_EASY;
        AppUtils.getInstance().doVolley(url, params(areaCode, name, cerNo, start, end), reply(false, callback));
    }

    /**
     * Identity and face check (Api.SILENT_LIVE_MIDDLE): a multipart upload of the data with the
     * JPEG at facePath as the part "face".
     */
    public void compareMiddle(Activity activity, String areaCode, String name, String cerNo, String start, String end,
                              String facePath, MessageCallback<String, String> callback) {
        File face = new File(facePath);
        if (!face.isFile()) {
            callback.fail("人像照片缺失，请重新认证");
            return;
        }
        String url = AppUtils.getInstance().getAppserver(areaCode) + Api.SILENT_LIVE_MIDDLE;
        AppUtils.getInstance().upLoadFile(activity, url, Collections.singletonList(face),
                params(areaCode, name, cerNo, start, end), "face", reply(true, callback));
    }

    private HashMap<String, String> params(String areaCode, String name, String cerNo, String start, String end) {
        HashMap<String, String> params = new HashMap<>(5);
        params.put("areaCode", areaCode);
        params.put("name", name);
        params.put("cerNo", cerNo);
        params.put("startDate", start);
        params.put("endDate", end);
        LogUtil.e("政务认证参数：" + params.toString());
        return params;
    }

    /**
     * Reads the server's {success, msg}. An upload reports progress as what 2, which is skipped;
     * for a form POST what 2 is the server's error text.
     */
    private Handler reply(final boolean upload, final MessageCallback<String, String> callback) {
        return new Handler(msg -> {
            String value = msg.getData().getString("value");
            if (msg.what == 1) {
                LogUtil.e("政务认证返回值：" + value);
                try {
                    JSONObject object = new JSONObject(value);
                    if (object.optBoolean("success")) {
                        callback.success(object.optString("msg", "认证成功"));
                    } else {
                        callback.fail(object.optString("msg", "认证失败"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.fail("数据格式错误");
                }
            } else if (!(upload && msg.what == 2)) {
                callback.fail(value == null ? "网络异常，请稍后再试" : value);
            }
            return true;
        });
    }
}

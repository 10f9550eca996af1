package com.fentador.qcdzhapp.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.DiscernResultBean;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;

/**
 * ID-card recognition (OCR) on the area's server.
 */
public class OcrUtil {

    private OcrUtil() {
    }

    /**
     * Posts both sides of an ID card to {@code getAppserver(areaCode) + Api.OCR_ACTION} as form
     * fields {@code frontImage} (the side with name and number) and {@code backImage} (the side
     * with the validity period), each the JPEG's plain Base64 (no "data:" prefix). The reply is a
     * {@link DiscernResultBean} JSON {@code {"success":true,"msg":"...","obj":{"name":"...",
     * "number":"...","timeLimit":"yyyyMMddyyyyMMdd"}}}: success with obj gives callback the obj,
     * anything else fail with a message. The callback runs on the main thread.
     */
    public static void discernIDCard(String areaCode, String frontBase64, String backBase64,
                                     final MessageCallback<DiscernResultBean.ObjBean, String> callback) {
        String url = AppUtils.getInstance().getAppserver(areaCode) + Api.OCR_ACTION;
        HashMap<String, String> params = new HashMap<>(2);
        params.put("frontImage", frontBase64);
        params.put("backImage", backBase64);
        AppUtils.getInstance().doVolley(url, params, new Handler(Looper.getMainLooper(), msg -> {
            String value = msg.getData().getString("value");
            switch (msg.what) {
                case 1:
                    DiscernResultBean bean = null;
                    try {
                        bean = new Gson().fromJson(value, DiscernResultBean.class);
                    } catch (JsonParseException e) {
                        LogUtil.e("识别结果无法解析：" + value);
                    }
                    if (bean == null) {
                        callback.fail("识别结果解析失败");
                    } else if (bean.isSuccess() && bean.getObj() != null) {
                        callback.success(bean.getObj());
                    } else {
                        callback.fail(TextUtils.isEmpty(bean.getMsg()) ? "身份证识别失败" : bean.getMsg());
                    }
                    break;
                case 2:
                    callback.fail(TextUtils.isEmpty(value) ? "身份证识别失败" : value);
                    break;
                default:
                    callback.fail("网络异常，请稍后再试");
                    break;
            }
            return true;
        }));
    }
}

/*
 * Wraps three server calls of the signing flow: checking whether a record can be submitted,
 * reading a business's material type, and uploading a verification video. Each builds a parameter
 * map, passes it with a URL to AppUtils, and reads the reply in a Handler by its what code.
 * Results reach the caller only as success or fail strings on the MessageCallback. The Handlers
 * bind to the calling thread's Looper, so these methods must run on a Looper thread, and the
 * callbacks arrive there.
 */
package com.fentador.qcdzhapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fentador.qcdzhapp.bean.SensitiveBusinessBean;
import com.fentador.qcdzhapp.callback.MessageCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUtil {
    private static SignUtil util;

    private SignUtil() {
    }

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static SignUtil getUtil() {
        if (util == null) {
            util = new SignUtil();
        }
        return util;
    }

    /**
     * 判断是否可以提交
     */
    @SuppressLint("HandlerLeak")
    public void canUpload(String applyNo, final MessageCallback<String, String> callback) {
        String url = AppUtils.getInstance().getUrl("pdsftj");
        HashMap<String, String> map = new HashMap<>();
        map.put("id", applyNo);
        map.put("token", SystemUtil.getSharedString("token"));
        LogUtil.e("是否可提示地址：" + url + "，参数:id=" + applyNo);
        // Any what other than 1 counts as a failure. On 1, only a JSON body whose success is true
        // allows submission; a missing or false flag is reported as incomplete signatures.
        AppUtils.getInstance().doVolley(url, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                LogUtil.e("是否可提交：" + value);
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            if(jsonObject.optBoolean("success", false)){
                                callback.success("可提交");
                            }else {
                                callback.fail("请完成全体人员签名完成后再提交");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.fail("获取PDF是否可提交状态失败,请稍后再试");
                        }
                        break;
                    default:
                        callback.fail("获取PDF是否可提交状态失败,请稍后再试");
                        break;
                }
            }
        });
    }

    /**
     * 获取业务状态
     *
     * @param applyNo  申请编号
     * @param idCardNo 身份证号码
     * @param callback 回调
     */
    public void getSignType(String applyNo, String idCardNo, final MessageCallback<String, String> callback) {
        String url = AppUtils.getInstance().getUrl("hyry");
        HashMap<String, String> map = new HashMap<>(3);
        map.put("busiId", applyNo);
        map.put("cerNo", idCardNo);
        map.put("isOnline", "1");
        AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                LogUtil.e("业务状态返回值：" + value);
                switch (msg.what) {
                    case 1:
                        try {
                            Gson gson = new Gson();
                            // fromJson returns null for a null or empty body. The resulting
                            // NullPointerException, like any parse error, goes to the catch and is
                            // reported as a data error.
                            SensitiveBusinessBean businessBean = gson.fromJson(value,
                                    SensitiveBusinessBean.class);
                            if (businessBean.isSuccess()) {
                                // Only the first material's stuffType is passed on; a successful
                                // reply with no materials yields an empty string, which callers
                                // must handle as its own case.
                                if (businessBean.getVerificationMaterialsContExtends() != null&&businessBean.getVerificationMaterialsContExtends().size()>0) {
                                    String stuffType = businessBean.getVerificationMaterialsContExtends().get(0).getStuffType();
                                    callback.success(stuffType);
                                } else {
                                    callback.success("");
                                }

                            } else {
                                String msgStr = businessBean.getMsg();
                                // The server's message is used when it is non-empty; otherwise a
                                // fixed default text is sent.
                                callback.fail(TextUtils.isEmpty(msgStr) ? "获取业务状态失败" : msgStr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.fail("数据异常，获取业务状态失败");
                        }
                        break;
                    case 2:
                        // For what 2, the error text in value is passed straight to the caller.
                        callback.fail(value);
                        break;
                    default:
                        callback.fail("未知异常，获取业务状态失败");
                        break;
                }
                return true;
            }
        }));
    }

    //上传认证视频
    public void upLoadCertVideo(Context context, String busi, String applyNo, String idCardNo, String path, String recognitionMode, final MessageCallback<String, String> callback) {
        // The URL depends on both busi and the key; recognitionMode is sent as apprType.
        String url = AppUtils.getInstance().getUrl(busi, "bchysp");
        HashMap<String, String> map = new HashMap<>(3);
        map.put("busiId", applyNo);
        map.put("cerNo", idCardNo);
        map.put("apprType", recognitionMode);
        File file = new File(path);
        // Checked before any request is made, so a missing file fails synchronously, before this
        // method returns.
        if (!file.exists()) {
            callback.fail("视频文件不存在");
            return;
        }
        List<File> files = new ArrayList<>(1);
        files.add(file);
        AppUtils.getInstance().upLoadFile(context, url, files, map, "video", new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // For what 2, progress is only logged and the callback is not called. Codes other
                // than 1, 2 and 3 are ignored, so the caller hears nothing for them.
                switch (msg.what) {
                    case 1:
                        String value = msg.getData().getString("value");
                        LogUtil.e("上传成功的返回值：" + value);
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            if (jsonObject.optBoolean("success", false)) {
                                callback.success("视频上传成功");
                            } else {
                                String msgStr = jsonObject.optString("msg", "上传失败");
                                callback.fail(msgStr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.fail("上传失败，数据异常");
                        }
                        break;
                    case 2:
                        float progress = msg.getData().getFloat("progress");
                        LogUtil.e("上传进度：" + progress);
                        break;
                    case 3:
                        // value was declared in case 1, but its scope is the whole switch block,
                        // so here it is only assigned.
                        value = msg.getData().getString("value");
                        LogUtil.e("上传失败的返回值：" + value);
                        callback.fail(value);
                        break;
                }
                return true;
            }
        }));
    }
}

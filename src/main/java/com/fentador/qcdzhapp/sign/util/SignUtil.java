/*
 * Builds the Intent that opens a signing screen, and fetches from area-specific server endpoints
 * the data signing needs: signature coordinates, signer lists, legal-person details, proxy agent
 * and real-name status. Each fetch posts a form map through AppUtils.doVolley and reads the reply
 * in a Handler on the calling thread. In that Handler, what 1 carries the body under "value" and
 * any other code is treated as failure. The SignCoodr delivered by getSignCoordinate is the same
 * type that appSign reads its page and corner coordinates from. The class is a lazily created
 * singleton with no other state.
 */
package com.fentador.qcdzhapp.sign.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fentador.qcdzhapp.bean.AgentInfo;
import com.fentador.qcdzhapp.bean.SignCoodr;
import com.fentador.qcdzhapp.bean.SignPerson;
import com.fentador.qcdzhapp.callback.CheckRealCallBack;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.enums.SignType;
import com.fentador.qcdzhapp.certification.HandSignPreviewActivity;
import com.fentador.qcdzhapp.old.MobileSignAty;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUtil {

    private static SignUtil util;

    private SignUtil() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static SignUtil getInstance() {
        if (util == null) {
            util = new SignUtil();
        }
        return util;
    }

    /**
     * 发起签章
     *
     * @param userName 用户名称
     * @param baseName 被签名人名称
     * @param userId   用户ID
     * @param baseId   被签名人的ID
     * @param busiId   业务流水号
     * @param type     签名方式
     * @param pdfName  PDFName
     */
    public Intent appSign(Activity activity, String userName, String userId, String baseName, String baseId, String busiId, String tag,
                          SignCoodr signWz, String busiType, SignType type, String signModel, String pdfName) {

        // The corner coordinates are forwarded as the strings they arrive as; only the page number
        // is converted.
        String pagenum = signWz.getPagenum();
        String x0 = signWz.getX0();
        String x1 = signWz.getX1();
        String y0 = signWz.getY0();
        String y1 = signWz.getY1();

        Intent intent = new Intent();


        intent.putExtra("pdfName", pdfName);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        intent.putExtra("baseId", baseId);
        intent.putExtra("baseName", baseName);
        intent.putExtra("signModel", signModel);

        intent.putExtra("busiId", busiId);
        intent.putExtra("busiType", busiType);
        // The page must be a decimal integer string; a null or non-numeric value makes
        // Integer.parseInt throw before any Intent is returned.
        intent.putExtra("pageIndex", Integer.parseInt(pagenum));
        intent.putExtra("x0", x0);
        intent.putExtra("y0", y0);
        intent.putExtra("x1", x1);
        intent.putExtra("y1", y1);
        // Only the tag "hztzs" adds the marker extra and the saved "token"; every other tag adds
        // nothing.
        if ("hztzs".equals(tag)) {
            intent.putExtra("hztzs", "hztzs");
            intent.putExtra("token", SystemUtil.getSharedString("token"));
        }

        // SIGN_XINAN targets MobileSignAty and SIGN_HAND targets HandSignPreviewActivity; every
        // other type returns the Intent with its extras but no target class.
        switch (type) {
            case SIGN_XINAN: {
                intent.setClass(activity, MobileSignAty.class);
                break;
            }
            case SIGN_HAND: {
                intent.setClass(activity, HandSignPreviewActivity.class);
                break;
            }
            default: {
                break;
            }
        }
        return intent;
    }

    /**
     * 获取委托代理人信息
     */
    public void getProxyInfo(String areaCode, String busiId, final MessageCallback<AgentInfo.AgentBean, String> callback) {
        // A null or empty area code falls back to Config.AREA before the URL is built.
        areaCode = TextUtils.isEmpty(areaCode) ? Config.AREA : areaCode;
        String url = AppUtils.getInstance().getUrl(areaCode, "getagentinfo");
        // Initial capacity 1, since only busiId is sent.
        HashMap<String, String> map = new HashMap<>(1);
        map.put("busiId", busiId);
        AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                if (msg.what == 1) {
                    try {
                        // A null body parses to null, and a parse error is caught below, so both
                        // end in a fail callback instead of throwing.
                        AgentInfo agent = new Gson().fromJson(value, AgentInfo.class);
                        // Success needs both the parsed object and its agent entry; if either is
                        // missing, a fixed failure message is sent.
                        if (agent != null && agent.getAgent() != null) {
                            callback.success(agent.getAgent());
                        } else {
                            callback.fail("获取委托代理人失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.fail("数据异常");
                    }
                } else {
                    // Every non-success code is reported as a network error.
                    callback.fail("网络异常,请稍后再试");
                }
                return true;
            }
        }));
    }

    /**
     * 获取签名人列表
     */
    public void getSignList(String areaCode, String id, String publicType, final MessageCallback<SignPerson, String> callback) {
        areaCode = TextUtils.isEmpty(areaCode) ? Config.AREA : areaCode;
        // Uses the same "qmryxx" endpoint as getLegalInfo, but sends only the id.
        String url = AppUtils.getInstance().getUrl(areaCode, "qmryxx");
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        LogUtil.e("获取签名列表地址：" + url);
        AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                LogUtil.e("获取签名人员信息列表：" + value);
                if (msg.what == 1) {
                    try {
                        Gson gson = new Gson();
                        SignPerson person = gson.fromJson(value, SignPerson.class);
                        // Success needs a parsed object whose isSuccess() is true; a null body
                        // parses to null and takes the fail branch.
                        if (person != null && person.isSuccess()) {
                            callback.success(person);
                        } else {
                            callback.fail("获取签名人员列表失败");
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                        callback.fail("数据异常");
                    }
                } else {
                    callback.fail("获取签名人员列表失败");
                }
                return true;
            }
        }));
    }

    /**
     * 获取法人信息
     */
    public void getLegalInfo(String areaCode, String id, String flag, final MessageCallback<SignPerson.AllsignBean, String> callback) {
        // Uses the signer-list endpoint with an extra pdfFlag, and passes areaCode to getUrl as
        // given.
        String url = AppUtils.getInstance().getUrl(areaCode, "qmryxx");
        HashMap<String, String> map = new HashMap<>(2);
        map.put("id", id);
        map.put("pdfFlag", flag);
        LogUtil.e("获取法人信息的请求值：" + map.toString());
        AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                LogUtil.e("法人信息：" + value);
                if (msg.what == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        if (jsonObject.optBoolean("success", false)) {
                            // Takes only the first "allsign" entry; a missing or empty array
                            // throws JSONException, which ends in the toast below.
                            JSONObject object = jsonObject.getJSONArray("allsign").getJSONObject(0);
                            String name = object.optString("name");
                            String cerno = object.optString("cerno");
                            // Only the name and cerno are copied into the bean; all its other
                            // fields keep their defaults.
                            SignPerson.AllsignBean allsignBean = new SignPerson.AllsignBean();
                            allsignBean.setName(name);
                            allsignBean.setCerno(cerno);
                            // This is the only path that calls callback. Every failure only shows
                            // a toast.
                            callback.success(allsignBean);
                        } else {
                            String info = jsonObject.optString("msg", "获取签名人员信息失败");
                            // Shows the server's msg, or a default text when the reply has none.
                            ToastUtil.getInstance().showMsg(info);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().showMsg("获取签名人员信息失败");
                    }
                } else {
                    ToastUtil.getInstance().showMsg("网络异常");
                }
                return true;
            }
        }));
    }

    /**
     * 获取签名的坐标
     *
     * @param userName  待签名人的名称
     * @param cerno     待签名人的证件号
     * @param id        业务id
     * @param type      签名方式
     * @param tag       为 "hztzs" 时附加对应参数
     */
    @SuppressLint("HandlerLeak")
    public void getSignCoordinate(String userName, String cerno, String id, SignType type, String tag, final MessageCallback<SignCoodr, String> callback) {

        // The three hand-sign types map to "sxqm" and the three XinAn types to "smca"; every other
        // SignType falls to "bjca".
        String flag;
        switch (type) {
            case SIGN_HAND:
            case SIGN_HAND_SM:
            case SIGN_HAND_SHARE: {

                flag = "sxqm";//签章位置
                break;
            }

            case SIGN_XINAN:
            case SIGN_XINAN_SHARE:
            case SIGN_XINAN_SM: {

                flag = "smca";//签章位置
                break;
            }

            default: {

                flag = "bjca";//签章位置
                break;
            }
        }
        // The URL is built from the endpoint name alone, with no area code.
        String url = AppUtils.getInstance().getUrl("hqqmwz");
        HashMap<String, String> map = new HashMap<>();
        map.put("cerNo", cerno);
        map.put("id", id);
        map.put("userName", userName);
        map.put("flag", flag);

        // The "hztzs" tag adds two extra request fields; every other tag sends only the four
        // above.
        if ("hztzs".equals(tag)) {
            map.put("hztzs", "hztzs");
            map.put("tag", "newApp");
        }
        // An anonymous Handler subclass bound to the calling thread's Looper; the HandlerLeak lint
        // warning is suppressed for it on the method.
        AppUtils.getInstance().doVolley(url, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    String value = msg.getData().getString("value");
                    Gson gson = new Gson();
                    try {
                        SignCoodr signWz = gson.fromJson(value, SignCoodr.class);
                        // A null parse result throws here, and the broad catch turns that into the
                        // same data-error callback as a parse failure.
                        if (signWz.isSuccess()) {
                            callback.success(signWz);
                        } else {
                            // An unsuccessful reply passes the server's own message, which may be
                            // null, to the caller.
                            callback.fail(signWz.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.fail("数据异常");
                    }
                } else {
                    callback.fail("获取签名位置失败");
                }
            }
        });
    }

    /**
     * 获取实名信息
     */
    public void getRealInfo(String areaCode, String userName, String paperNumber, final CheckRealCallBack back) {
        // A null or empty area code falls back to Config.AREA.
        areaCode = TextUtils.isEmpty(areaCode) ? Config.AREA : areaCode;
        String url = AppUtils.getInstance().getUrl(areaCode, "smrzcx");
        HashMap<String, String> map = new HashMap<>();
        map.put("userName", userName);
        map.put("paperNumber", paperNumber);
        AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    String value = msg.getData().getString("value");
                    try {
                        LogUtil.e("实名情况：" + value);
                        JSONObject obj = new JSONObject(value);
                        // optBoolean with no default treats a missing success field as false.
                        if (obj.optBoolean("success")) {
                            try {
                                String certification = obj.optString("certification");
                                // The certification field holds JSON encoded as a string, so it is
                                // parsed a second time.
                                JSONObject realInfo = new JSONObject(certification);
                                String phone = realInfo.optString("phone");
                                String timestamp = realInfo.optString("timestamp");
                                // The timestamp text must match "yyyy-MM-dd HH:mm:ss" for getTime
                                // to convert it into the long handed to success.
                                back.success(phone, BaseUtil.getInstance().getTime(timestamp, "yyyy-MM-dd HH:mm:ss"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                back.fail("数据异常");
                            }
                        } else {
                            // A reply without success is reported as having no real-name record.
                            back.fail("无实名认证信息");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        back.fail("数据异常");
                    }
                } else {
                    back.fail("网络异常");
                }
                return true;
            }
        }));
    }
}

/*
 * Runs a real-person verification: it gets a key from the server, asks for a request code, loads
 * the verification web page, and watches that page's navigation for a callback with the outcome.
 * initView reads the ID number, name and phone from the intent, sets up the WebView with
 * JavaScript on and caching off, and starts getApplyKey. Its success stores appKey and calls
 * cerRequest, whose decoded reply becomes the ValidateCode for Auth.aspx. Each request map is
 * first encoded by SrrzUtil and then sent through AppUtils.doVolley. When the page navigates to a
 * URL containing the app.method marker, its parameters go to initMethods, which sets RESULT_OK on
 * success and closes the screen.
 */
package com.fentador.qcdzhapp.web.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.EncodeUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SrrzUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SrrzWebViewActivity extends BaseActivity {

    /**
     * Looked up with findViewById in initView rather than bound.
     */
    private WebView webView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_close)
    ImageView ivClose;

    /**
     * Intent extras sent as IDCard, Name and Mobile in cerRequest.
     */
    private String cerNo;
    private String name;
    private String phone;
    /**
     * Key returned by getkey and passed to the AuthRequest call; it stays null until getApplyKey
     * succeeds, which is why cerRequest is only called from there.
     */
    private String appKey;

    @Override
    protected int setViewId() {
        return R.layout.activity_srrz;
    }

    @Override
    protected void initView() {
        webView = findViewById(R.id.webView);
        cerNo = getIntent().getStringExtra("idCardNumber");
        name = getIntent().getStringExtra("userName");
        phone = getIntent().getStringExtra("phone");
        tvTitle.setText("实人认证");
        // The close icon is hidden and only the back icon is bound.
        ivClose.setVisibility(View.INVISIBLE);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Caching is turned off so each load fetches the page again.
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 加载内容不需要缓存

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e("访问的Url: " + url);
                // Matched with contains, not as a prefix; matching URLs are consumed by returning
                // true so the WebView never loads them, and all other URLs load normally.
                if (url.contains("http://app.method")) {
                    // 拦截页面回调，解析参数
                    String param = EncodeUtil.decodeURL(url);
                    HashMap<String, String> map = AppUtils.getInstance().parseUrl(param);
                    if (map.size() > 0) {
                        initMethods(map);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        getApplyKey();
    }

    private void initMethods(HashMap<String, String> map) {
        String method = map.get("method");
        // Only "srrz" is handled, and both of its outcomes close the screen.
        switch (method) {
            case "srrz":
                // 实人认证结果
                boolean isSuc = Boolean.parseBoolean(map.get("flag"));
                if (isSuc) {
                    // Only success sets RESULT_OK; failure keeps the default RESULT_CANCELED.
                    setResult(RESULT_OK);
                    toastAndClose("实人认证成功");
                } else {
                    toastAndClose("实人认证失败");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取申请的KEY
     */
    @SuppressLint("HandlerLeak")
    private void getApplyKey() {
        // Epoch seconds as text; the same value goes into Date and into the signature, so the two
        // must match.
        String second = "" + System.currentTimeMillis() / 1000;
        HashMap<String, String> map = new HashMap<>();
        map.put("Date", second);
        map.put("FT", "600");
        map.put("source", "h");
        map.put("secretkey", "APP_KEY_PLACEHOLDER");
        // MD5 of the key, seconds, FT, source and "getkey" joined by hyphens, matching the map
        // values above, e.g. second 12345 gives "…-12345-600-h-getkey".
        map.put("sig", EncodeUtil.doMd5("APP_KEY_PLACEHOLDER-" + second + "-600-h-getkey"));

        // Encoding finishes before the request is sent; an encoding failure only shows a toast.
        SrrzUtil.encode(map, new MessageCallback<HashMap<String, String>, String>(){

            @Override
            public void success(HashMap<String, String> encodedParams) {
                AppUtils.getInstance()
                        .doVolley(AppUtils.getInstance().getAppserver(Config.AREA) + "/JMT_API/api/Check/getkey", encodedParams, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Bundle data = msg.getData();
                                String value = data.getString("value");
                                LogUtil.e(value);

                                if (msg.what == 1) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(value);
                                        // State 0 means Msg holds the key; a reply without State
                                        // also reads as 0 through optInt and is taken as success.
                                        int state = jsonObject.optInt("State");
                                        if (state == 0) {
                                            appKey = jsonObject.optString("Msg");
                                            cerRequest();
                                        } else {
                                            String errMsg = jsonObject.optString("Msg");
                                            ToastUtil.getInstance().showMsg(errMsg);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ToastUtil.getInstance().showMsg("数据异常");
                                    }
                                } else {
                                    ToastUtil.getInstance().showMsg("网络异常");
                                }
                            }
                        });
            }

            @Override
            public void fail(String errMsg) {
                ToastUtil.getInstance().showMsg(errMsg);
            }
        });
    }

    /**
     * 申请请求码
     */
    private void cerRequest() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Account", "ACCOUNT_PLACEHOLDER");
        hashMap.put("PWD", "PASSWORD_PLACEHOLDER");
        hashMap.put("IDCard", cerNo);
        hashMap.put("Mobile", phone);
        hashMap.put("Name", name);
        hashMap.put("RedirectURL", "http://www.baidu.com");

        SrrzUtil.encode(hashMap, new MessageCallback<HashMap<String, String>, String>() {
            @SuppressLint("HandlerLeak")
            @Override
            public void success(HashMap<String, String> encodedParams) {
                LogUtil.e("获取请求码的参数：" + encodedParams.toString());
                AppUtils.getInstance()
                        .doVolley(AppUtils.getInstance().getAppserver(Config.AREA) + "/JMT_API/api/OtherAuth/AuthRequest", encodedParams, appKey, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == 1) {
                                    Bundle data = msg.getData();
                                    String dataString = data.getString("value");

                                    // The decoded reply is the validate code placed in the
                                    // Auth.aspx query.
                                    SrrzUtil.decode(dataString, new MessageCallback<String, String>() {
                                        @Override
                                        public void success(String validateCode) {
                                            webView.loadUrl(AppUtils.getInstance().getAppserver(Config.AREA) + "/WAP/OtherAuth/Auth.aspx?ValidateCode=" + validateCode);
                                        }

                                        @Override
                                        public void fail(String error) {
                                            toastAndClose("解密失败：" + error);
                                        }
                                    });
                                } else {
                                    // A failed request closes the screen with its result
                                    // unchanged.
                                    toastAndClose("获取认证请求码失败");
                                }
                            }
                        });
            }

            @Override
            public void fail(String error) {

            }
        });
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes without setting a result.
        finish();
    }

    /**
     * Used both by the page callback and by request failures; the toast is shown before finishing.
     */
    public void toastAndClose(String msg) {
        ToastUtil.getInstance().showMsg(msg);
        finish();
    }
}

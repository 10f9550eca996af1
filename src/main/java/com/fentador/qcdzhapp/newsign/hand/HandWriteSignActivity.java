/*
 * Runs a handwritten-signature flow. It reads signer details from the launching Intent and asks
 * CommonUtil for a real-name random id. When that succeeds, it either loads the signing page at
 * once (when authed is set) or first runs an SMS-code check and/or a real-name certification
 * screen, chosen by shared-preference flags. The page is shown in a WebView whose client
 * intercepts callback URLs and turns a "success" callback into the activity result. Certification
 * outcomes come back through onActivityResult under AUTH_CODE, and failures finish the activity
 * with a "msg" extra and result 0 or 99.
 */
package com.fentador.qcdzhapp.newsign.hand;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.utils.AesUtils;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.EncodeUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.NewCommonUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HandWriteSignActivity extends AppCompatActivity {
    private WebView webView;
    private LinearLayout rootView;
    /**
     * Request code given to startToRealCertifyCheck and matched in onActivityResult; results under
     * other request codes are ignored.
     */
    private static final int AUTH_CODE = 2;
    /**
     * When true, startSign skips both the SMS check and certification and loads the page without a
     * realNameRandomId.
     */
    private boolean authed;
    private String sendMsgId;
    private String server;
    private String phone;
    private String randomCode;
    /**
     * Set by the success callback of getRealNameRandomIdByCertification. It is passed on to
     * certification only when wsaicSimpleMiddleAuth is set, and to loadSignMethod after result
     * 199.
     */
    private String realNameRandomId;
    /**
     * Shared by every intercepted callback URL; it is cleared before each parse so keys from an
     * earlier URL never mix with the next one.
     */
    private HashMap<String, String> baseMap = new HashMap();
    private String name;
    private String cerNo;
    private String cerType;
    private String encryptedPhone;
    private String encryptedCerNo;
    private String encrTranFlag;
    //接口加密参数
    private static String TO_HANDLE_SIGN = "toHandleSign";

    //手动签约参数
    private String busId;
    private String signPersonId;
    private String pdfId;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside debug builds, FLAG_SECURE keeps the window out of screenshots, screen recordings
        // and non-secure displays.
        if (!AppUtils.isApkInDebug()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.hand_sign);
        webView = findViewById(R.id.webview2);
        rootView = findViewById(R.id.rootView);
        Intent intent = getIntent();
        if (intent != null) {
            sendMsgId = intent.getStringExtra("sendMsgId");
            server = intent.getStringExtra("server");
            phone = intent.getStringExtra("phone");
            authed = intent.getBooleanExtra("authed", false);
            randomCode = intent.getStringExtra("randomCode");
            name = intent.getStringExtra("name");
            cerNo = intent.getStringExtra("cerNo");
            cerType = intent.getStringExtra("cerType");

            busId = intent.getStringExtra("busId");
            signPersonId = intent.getStringExtra("signPersonId");
            pdfId = intent.getStringExtra("pdfId");

            encryptedPhone = intent.getStringExtra("encryptedPhone");
            encryptedCerNo = intent.getStringExtra("encryptedCerNo");
            encrTranFlag = intent.getStringExtra("encrTranFlag");
        }

        // initWebView also fires the network request that drives the whole flow, so the flow
        // restarts on every onCreate, including when the activity is recreated.
        initWebView();
    }

    private void initWebSetting() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setAllowContentAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 关闭webview中缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);

        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        // Prefixes the platform user agent, so a default of "Mozilla/5.0 ..." becomes "zsgs
        // Mozilla/5.0 ...".
        settings.setUserAgentString("zsgs " + settings.getUserAgentString());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        initWebSetting();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 拦截页面发起的 app.method 回调
                if (url.contains("http://app.method")) {
                    // The match is a substring test, so any URL containing that text lands here.
                    // Decoding first means parseUrl sees percent-escaped query values in plain
                    // form.
                    String decodedUrl = EncodeUtil.decodeUrl(url);
                    baseMap.clear();
                    baseMap.putAll(AppUtils.getInstance().parseUrl(decodedUrl));
                    // A URL that parses to no keys is still swallowed, because true is returned
                    // below, but it triggers nothing.
                    if (baseMap.size() > 0) {
                        initMethods(baseMap);
                    }
                    // Returning true stops the WebView from navigating to the callback URL itself.
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The "" and "7" arguments are fixed for this screen. On failure, the String overload of
        // setResult finishes the activity with result 0 and the message, so the page is never
        // loaded.
        CommonUtil.getInstance().getRealNameRandomIdByCertification(name, cerNo, "",
                cerType, "7", randomCode, encryptedPhone, encryptedCerNo, encrTranFlag, new MessageCallback<String, String>() {
                    @Override
                    public void success(String realNameRandomId) {
                        HandWriteSignActivity.this.realNameRandomId = realNameRandomId;
                        // runOnUiThread runs startSign directly if already on the main thread and
                        // posts it there otherwise; startSign touches views and orientation.
                        HandWriteSignActivity.this.runOnUiThread(() -> startSign());
                    }

                    @Override
                    public void fail(String msg) {
                        setResult(msg);
                    }
                });
    }

    /**
     * Routes the flow. If authed, it goes straight to landscape and the page. Otherwise the
     * handSignMsgAndAuth flag chooses between SMS-then-certification (goMsgAuth) and goAuth, which
     * does one of the two.
     */
    private void startSign() {
        if (authed) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // A Handler built without a Looper binds to the calling thread's looper, here the main
            // thread, so the delayed task runs there 800 ms later.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                HandWriteSignActivity.this.runOnUiThread(() -> {
                    loadSignMethod("");
                });
            }, 800);
        } else {
            if (SystemUtil.getSharedBoolean("handSignMsgAndAuth", false)) {
                goMsgAuth();
            } else {
                goAuth();
            }
        }
    }

    /**
     * Sends an SMS code and then opens the code-entry check. On success, certification starts 800
     * ms later with AUTH_CODE and the outcome arrives in onActivityResult. A send failure finishes
     * with result 99 and the sender's message.
     */
    private void goMsgAuth() {
        CommonUtil.getInstance().sendMessagePhone(GsConfig.AREA, phone, encryptedPhone, encrTranFlag, new MessageCallback<String, String>() {
            @Override
            public void success(String data) {
                if (phone.length() == 11) {
                    // For an 11-digit number only the tail is shown, e.g.
                    // "13812345678".substring(7) gives "5678".
                    ToastUtil.getInstance().showMsg("短信已发送至尾号为：" + phone.substring(7) + "的手机上");
                } else {
                    ToastUtil.getInstance().showMsg("短信已发送手机上");
                }
                NewCommonUtil.getInstance().checkPhoneCode(HandWriteSignActivity.this, server, phone, encryptedPhone, encrTranFlag, new MessageCallback<String, String>() {
                    @Override
                    public void success(String code) {
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            HandWriteSignActivity.this.runOnUiThread(() -> {
                                // With wsaicSimpleMiddleAuth set, the id fetched in initWebView is
                                // handed to certification; otherwise "" is passed in its place.
                                if (SystemUtil.getSharedBoolean("wsaicSimpleMiddleAuth", false)) {
                                    CommonUtil.getInstance().startToRealCertifyCheck(HandWriteSignActivity.this, cerNo, name, phone,
                                            GsConfig.AREA, cerType, AUTH_CODE, "sign", realNameRandomId,
                                            busId, signPersonId, pdfId, randomCode, encryptedPhone, encrTranFlag, encryptedCerNo);
                                } else {
                                    CommonUtil.getInstance().startToRealCertifyCheck(HandWriteSignActivity.this, cerNo, name, phone,
                                            GsConfig.AREA, cerType, AUTH_CODE, "sign", "",
                                            busId, signPersonId, pdfId, randomCode, encryptedPhone, encrTranFlag, encryptedCerNo);
                                }
                            });
                        }, 800);
                    }

                    @Override
                    public void fail(String msg) {
                        // Only the exact cancel text ends the activity, with result 99 and a
                        // replacement message. Any other failure is just toasted and the activity
                        // stays open.
                        if (TextUtils.equals("验证取消", msg)) {
                            Intent intent = new Intent();
                            intent.putExtra("msg", "签名取消");
                            setResult(99, intent);
                            finish();
                        } else {
                            ToastUtil.getInstance().showMsg(msg);
                        }
                    }
                });
            }

            @Override
            public void fail(String msg) {
                Intent intent = new Intent();
                intent.putExtra("msg", msg);
                setResult(99, intent);
                finish();
            }
        });
    }

    /**
     * With handSignAuth set, it opens certification at once without an SMS check. Otherwise it
     * runs only the SMS check, and on success loads the page directly in landscape without a
     * realNameRandomId, since no certification takes place.
     */
    private void goAuth() {
        if (SystemUtil.getSharedBoolean("handSignAuth", false)) {
            if (SystemUtil.getSharedBoolean("wsaicSimpleMiddleAuth", false)) {
                CommonUtil.getInstance().startToRealCertifyCheck(this, cerNo, name, phone,
                        GsConfig.AREA, cerType, AUTH_CODE, "sign", realNameRandomId,
                        busId, signPersonId, pdfId, randomCode, encryptedPhone, encrTranFlag, encryptedCerNo);
            } else {
                CommonUtil.getInstance().startToRealCertifyCheck(this, cerNo, name, phone,
                        GsConfig.AREA, cerType, AUTH_CODE, "sign", "",
                        busId, signPersonId, pdfId, randomCode, encryptedPhone, encrTranFlag, encryptedCerNo);
            }
        } else {
            CommonUtil.getInstance().sendMessagePhone(GsConfig.AREA, phone, encryptedPhone, encrTranFlag, new MessageCallback<String, String>() {
                @Override
                public void success(String data) {
                    if (phone.length() == 11) {
                        ToastUtil.getInstance().showMsg("短信已发送至尾号为：" + phone.substring(7) + "的手机上");
                    } else {
                        ToastUtil.getInstance().showMsg("短信已发送手机上");
                    }
                    NewCommonUtil.getInstance().checkPhoneCode(HandWriteSignActivity.this, server, phone, encryptedPhone, encrTranFlag, new MessageCallback<String, String>() {
                        @Override
                        public void success(String code) {
                            // This branch loads the page straight after the code check, unlike
                            // goMsgAuth, which goes on to certification.
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            Handler handler = new Handler();
                            handler.postDelayed(() -> {
                                HandWriteSignActivity.this.runOnUiThread(() -> {
                                    loadSignMethod("");
                                });
                            }, 800);
                        }

                        @Override
                        public void fail(String msg) {
                            if (TextUtils.equals("验证取消", msg)) {
                                Intent intent = new Intent();
                                intent.putExtra("msg", "签名取消");
                                setResult(99, intent);
                                finish();
                            } else {
                                ToastUtil.getInstance().showMsg(msg);
                            }
                        }
                    });
                }


                @Override
                public void fail(String msg) {
                    Intent intent = new Intent();
                    intent.putExtra("msg", msg);
                    setResult(99, intent);
                    finish();
                }
            });
        }
    }

    /**
     * Builds and loads the toHandleSign.action URL under server. If the shared
     * "paramsEncodeForApi" string contains TO_HANDLE_SIGN, the parameters go into JSON, are
     * AES-encrypted under a key built from the current time plus "TOP", and are sent as reqStr
     * together with that same time in clear. Otherwise they are sent as plain query parameters.
     */
    private void loadSignMethod(String realNameRandomId) {
        String url;
        try {
            String paramsEncodeForApi = SystemUtil.getSharedString("paramsEncodeForApi");
            if (!TextUtils.isEmpty(paramsEncodeForApi) && SystemUtil.isContains(paramsEncodeForApi, TO_HANDLE_SIGN)) {
                long time = System.currentTimeMillis();
                JSONObject json = new JSONObject();
                // Concatenating with "" stores a null field as the text "null" instead of dropping
                // the key.
                json.put("time", "" + time);
                json.put("sendMsgId", "" + sendMsgId);
                json.put("randomCode", "" + randomCode);
                // An empty id, as passed by the authed and SMS-only paths, leaves the key out of
                // both URL forms.
                if (!TextUtils.isEmpty(realNameRandomId)) {
                    json.put("realNameRandomId", "" + realNameRandomId);
                }
                String content = json.toString();
                // For a time of 1700000000000, the key string is "1700000000000TOP"; the same
                // number goes out as the time parameter.
                String reqStr = AesUtils.encrypt(content, time + "TOP");
                // Escapes ciphertext characters that are reserved in a query string before it is
                // appended.
                reqStr = URLEncoder.encode(reqStr);
                url = server + "/wechat/toHandleSign.action?reqStr=" + reqStr + "&time=" + time;
            } else {
                if (!TextUtils.isEmpty(realNameRandomId)) {
                    url = server + "/wechat/toHandleSign.action?sendMsgId=" + sendMsgId + "&randomCode=" + randomCode + "&realNameRandomId=" + realNameRandomId;
                } else {
                    url = server + "/wechat/toHandleSign.action?sendMsgId=" + sendMsgId + "&randomCode=" + randomCode;
                }
            }

            LogUtil.e(url);
            webView.loadUrl(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AUTH_CODE) {
            switch (resultCode) {
                case 198:
                    String msg = null;
                    if (data != null) {
                        msg = data.getStringExtra("msg");
                    }
                    setResult(msg == null ? "认证失败" : msg);
                    break;
                case 199:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        HandWriteSignActivity.this.runOnUiThread(() -> {
                            loadSignMethod(realNameRandomId);
                        });
                    }, 800);
                    break;
                default:
                    setResult("认证取消");
                    break;
            }
        }
    }

    /**
     * Overloads Activity.setResult. Calls with a String land here and use result code 0, which
     * equals RESULT_CANCELED; calls with an int go to the framework.
     */
    private void setResult(String msg) {
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        setResult(0, intent);
        finish();
    }

    /**
     * Handles a parsed callback. For method=success, code becomes the activity's result code, e.g.
     * code=1 yields result 1. A missing or non-numeric code makes parseInt throw, and the catch
     * finishes with whatever result was last set, by default RESULT_CANCELED. Other methods are
     * ignored.
     */
    private void initMethods(HashMap<String, String> map) {
        String method = map.get("method");
        try {
            if ("success".equals(method)) {
                int code = Integer.parseInt(map.get("code"));
                setResult(code);
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the layout's children and the WebView's own child views before the framework
        // tears the activity down.
        rootView.removeAllViews();
        webView.removeAllViews();
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so these values overwrite the ones just read from the Intent. Keys
        // must match those written in onSaveInstanceState, and restoreState brings back the
        // WebView's history.
        webView.restoreState(savedInstanceState);
        sendMsgId = savedInstanceState.getString("sendMsgId");
        server = savedInstanceState.getString("server");
        phone = savedInstanceState.getString("phone");
        authed = savedInstanceState.getBoolean("authed", false);
        randomCode = savedInstanceState.getString("randomCode");
        name = savedInstanceState.getString("name");
        cerNo = savedInstanceState.getString("cerNo");
        cerType = savedInstanceState.getString("cerType");
        encryptedPhone = savedInstanceState.getString("encryptedPhone");
        encrTranFlag = savedInstanceState.getString("encrTranFlag");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key written here is read back under the same name in onRestoreInstanceState.
        outState.putString("sendMsgId", sendMsgId);
        outState.putString("server", server);
        outState.putString("phone", phone);
        outState.putString("randomCode", randomCode);
        outState.putBoolean("authed", authed);
        outState.putString("name", name);
        outState.putString("cerNo", cerNo);
        outState.putString("cerType", cerType);
        outState.putString("encryptedPhone", encryptedPhone);
        outState.putString("encrTranFlag", encrTranFlag);
        webView.saveState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers pauses layout, parsing and JavaScript timers for every WebView in the
        // process, so it is paired with resumeTimers in onResume.
        webView.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes this WebView and the process-wide timers paused in onPause.
        webView.onResume();
        webView.resumeTimers();
    }
}

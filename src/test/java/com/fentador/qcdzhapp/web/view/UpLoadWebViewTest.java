/*
 * Checks how UpLoadWebView dispatches the content string it is started with. Content that is a URL
 * is loaded into the WebView, whose app.method links open upload screens; query-style content
 * picks a child screen (ID card or paper upload, or one of the real-name checks) and turns the
 * child's result into a toast and a return to the home screen. Each test starts a server through
 * Host and grants READ_PHONE_STATE before building any activity. The last test drives the page's
 * file chooser, checking that the camera output goes out as a content URI and comes back to the
 * page even when the camera returns no data.
 */
package com.fentador.qcdzhapp.web.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.certification.view.PoliceCertActivity;
import com.fentador.qcdzhapp.certification.view.TencentCertActivity;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.silentlive.view.SilentLiveStartActivity;
import com.fentador.qcdzhapp.utils.SystemUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpLoadWebViewTest {

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        H5.sameStorage();
        // Granted before each test, so the screens under test find the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** SjMainActivity.authShare: the forwarded string as "content", request 298. */
    private UpLoadWebView start(String content) {
        // setup() brings the page to resumed, by which time it has acted on the content, so tests
        // read the started child right after.
        return Robolectric.buildActivity(UpLoadWebView.class, new Intent(app, UpLoadWebView.class).putExtra("content", content)).setup().get();
    }

    /** The report every outcome ends in: a toast, then the home screen. */
    private void assertReport(UpLoadWebView activity, String msg) {
        // Used for successes and failures alike; only the toast text tells them apart.
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageUrlIsShownAndItsIdCardLinkOpensTheUpload() {
        // Built from the stored serverUrl and Api.PROJECT_NAME, so the URL points at the same
        // server the app talks to.
        String page = SystemUtil.getSharedString("serverUrl") + Api.PROJECT_NAME + "/template/app/appQygl/index.html?urlType=001&busiId=" + Seed.B_SETUP;
        UpLoadWebView activity = start(page);
        WebView web = activity.findViewById(R.id.webView);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The https form is loaded unchanged as well, so both schemes count as page URLs.
        String secure = page.replace("http://", "https://");
        assertEquals(secure, shadowOf((WebView) start(secure).findViewById(R.id.webView)).getLastLoadedUrl());

        // A link to the app.method host is handled by the WebViewClient instead of loaded; its
        // query names the method and the upload fields, with the certificate name URI-encoded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app.method?method=uploadFile&zzlx=1&busiId=B1001&clname=" + Uri.encode("身份证"));
        ShadowActivity.IntentForResult upload = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IDCardUploadActivity.class.getName(), upload.intent.getComponent().getClassName());
        assertEquals("webView", upload.intent.getStringExtra("flag"));
        HashMap<?, ?> map = (HashMap<?, ?>) upload.intent.getSerializableExtra("map");
        // The link carried no uploadUrl, so the app fills this path in itself; clname arrives as
        // idcardName.
        assertEquals("/reg/ruleUploadPersonAjax.action", map.get("uploadUrl"));
        assertEquals("身份证", map.get("idcardName"));
        assertEquals(Seed.B_SETUP, map.get("busiId"));
        shadowOf(activity).receiveResult(upload.intent, Activity.RESULT_OK, new Intent().putExtra("flag", true).putExtra("value", "{}"));
        // A result with flag true reloads the page once so it shows the upload.
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void idUploadContentOpensTheCardOrCertificateScreenAndReportsItsResult() {
        // certReal=0 with a busiId gives the 上传成功 report for result code 10.
        UpLoadWebView activity = start("flag=1&upLoadIDCard=1&zzlx=1&certReal=0&uuid=U1&busiId=" + Seed.B_SETUP);
        ShadowActivity.IntentForResult card = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IDCardUploadActivity.class.getName(), card.intent.getComponent().getClassName());
        assertEquals(111, card.requestCode);
        assertEquals(Config.AREA, card.intent.getStringExtra("areaCode"));
        assertEquals("U1", card.intent.getStringExtra("uuid"));
        assertEquals("1", card.intent.getStringExtra("zzlx"));
        shadowOf(activity).receiveResult(card.intent, 10, null);
        assertReport(activity, "上传成功");

        // The same result code 10 with certReal=1 and no busiId ends with 暂未开放, so the report
        // depends on the content and not only on the child's code.
        activity = start("flag=1&upLoadIDCard=1&zzlx=1&certReal=1&uuid=U1");
        card = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(card.intent, 10, null);
        assertReport(activity, "暂未开放");

        // zzlx=2 sends the same kind of content to PaperUploadActivity under request 70 instead.
        activity = start("flag=1&upLoadIDCard=1&zzlx=2&uuid=U2&busiId=" + Seed.B_SETUP);
        ShadowActivity.IntentForResult paper = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PaperUploadActivity.class.getName(), paper.intent.getComponent().getClassName());
        assertEquals(70, paper.requestCode);
        // The paper screen's msg extra becomes the toast as it stands.
        shadowOf(activity).receiveResult(paper.intent, 72, new Intent().putExtra("msg", "图片无法识别，请重新拍摄"));
        assertReport(activity, "图片无法识别，请重新拍摄");

        // Content of no recognised type ends at once with 未知业务类型; no child is started.
        assertReport(start("sendMsgId=S1&signWay=1"), "未知业务类型");
    }

    @Test
    public void realNameContentOpensItsCheckAndReportsOrAppliesTheCertificate() {
        String person = "name=" + Seed.ZHANG_NAME + "&paperNumber=" + Seed.ZHANG_CERNO + "&phone=" + Seed.ZHANG_PHONE;
        // The flag field picks the check screen: gajgrz, saic and txhy each lead to a different
        // activity below.
        UpLoadWebView activity = start(person + "&flag=gajgrz&area=" + Config.AREA + "&data=D1");
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PoliceCertActivity.class.getName(), check.intent.getComponent().getClassName());
        assertEquals(199, check.requestCode);
        assertEquals(Seed.ZHANG_CERNO, check.intent.getStringExtra("idCardNumber"));
        assertEquals("qrCode", check.intent.getStringExtra("certifyFlag"));
        // Result code 199 from this check leads to the success report; 197 from the next one leads
        // to 认证取消.
        shadowOf(activity).receiveResult(check.intent, 199, null);
        assertReport(activity, "实名认证已成功");

        activity = start(person + "&flag=saic");
        check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SilentLiveStartActivity.class.getName(), check.intent.getComponent().getClassName());
        assertEquals("getPhoto", check.intent.getStringExtra("flag"));
        assertEquals(Config.AREA, check.intent.getStringExtra("areaCode"));
        shadowOf(activity).receiveResult(check.intent, 197, null);
        assertReport(activity, "认证取消");

        // a cloud certificate after the check; the content names no area, so the app's own is meant
        SystemUtil.setSharedString("config", "{}");
        // cloudApply=true carries a passed check into the certificate application, which shows a
        // dialog with the holder's name instead of ending the page.
        activity = start(person + "&flag=txhy&cloudApply=true");
        check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TencentCertActivity.class.getName(), check.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(check.intent, 199, null);
        TextView name = ShadowDialog.getLatestDialog().findViewById(R.id.tv_name);
        assertEquals(Seed.ZHANG_NAME, name.getText().toString());
    }

    @Test
    public void pageFileChooserOffersTheCameraThroughTheFileProvider() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // The package manager is given an activity that answers ACTION_IMAGE_CAPTURE, so the
        // chooser has a camera to offer.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, camera);
        // Content that is a URL takes the page path, where the WebView's chrome client handles the
        // file chooser.
        UpLoadWebView activity = start("http://127.0.0.1/page.html");
        WebView web = activity.findViewById(R.id.webView);
        // A one-element array lets the lambda store the value passed to the callback.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, chooser.requestCode);
        Parcelable[] cameras = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Uri output = ((Intent) cameras[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A content: URI, as a FileProvider hands out, rather than a file: URI.
        assertEquals("content", output.getScheme());
        // RESULT_OK with null data: the page is still answered with the output URI the camera was
        // told to write to.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(output, chosen[0][0]);

        // a camera app that answers with an empty intent
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        output = ((Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An empty Intent has no data URI, so again the preset output URI is what the page
        // receives.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertEquals(output, chosen[0][0]);
    }
}

/*
 * Exercises WebViewActivity as the link between a business web page and the app. setUp stores what
 * a login leaves, fills the dictionary database through DbService, and opens the business page
 * with busiType 02, keeping the controller, activity and WebView in fields for each test. The
 * tests make the page's calls into the app and read the JavaScript the activity sends back: user
 * info, dictionary codes, file and ID-photo uploads, video recording and upload, previews and
 * signing, navigation between pages, dialogs, the file chooser and a login-expired alert. The last
 * test shows the back key asking the page first and acting on its answer.
 */
package com.fentador.qcdzhapp.web.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.Constant;
import com.fentador.qcdzhapp.loadfile.FileChooseUtil.activitys.ChooseFileActivity;
import com.fentador.qcdzhapp.loadfile.FileChooseUtil.model.FileInfo;
import com.fentador.qcdzhapp.login.view.LoginActivity;
import com.fentador.qcdzhapp.main.service.DbService;
import com.fentador.qcdzhapp.pdfsign.view.PdfSignPreviewActivity;
import com.fentador.qcdzhapp.pdfsign.view.VideoActivity;
import com.fentador.qcdzhapp.preview.PreviewActivity;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.upLoad.TakePhotoActivity;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.view.GetIDCardActivity;
import com.fentador.qcdzhapp.utils.view.GetVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private StandInServer server;
    /**
     * Kept so a test can destroy the activity while an upload is still running.
     */
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private WebView web;
    private String url;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        H5.sameStorage();
        // what a login leaves
        SystemUtil.setSharedBoolean("isLogin", true);
        SystemUtil.setSharedString("user", Seed.ZHANGSAN);
        // The user and token stored here are what getUserInfo later hands back to the page.
        SystemUtil.setSharedString("token", "T-zhangsan");
        // MainPresent copies the dictionary database on the first screen
        Robolectric.buildIntentService(DbService.class).handleIntent();
        // MainActivity.handingBusiness("02")
        url = SystemUtil.getSharedString("serverUrl") + Api.PROJECT_NAME + "/template/app/appQygl/index.html";
        // busiType 02 is echoed to the page by getUserInfo and passed on to the signing preview.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", url).putExtra("busiType", "02");
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.webView);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageGetsTheUserTheDictionaryAndTheChosenFilesUploaded() throws Exception {
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // onPageFinished is called by hand because no real page loads; the activity then asks the
        // page ifNeedAdd().
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals("javascript:ifNeedAdd()", H5.js(web));
        H5.answer(web, "null");
        // A null answer hides the add button; a string answer, as in the toolbar test, makes the
        // button call that function.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_add).getVisibility());

        H5.call(web, "getUserInfo");
        // The first two values are the stored user and token; the two trailing 02s match the
        // busiType extra.
        assertEquals("javascript:loginSuccess('zhangsan','T-zhangsan','index','0','0','02','02')", H5.js(web));

        // The page names the table, the key and value columns and its callback; rows come back as
        // a JSON array of objects keyed code and name, passed to dataFromApp.
        H5.call(web, "getCodeData", "table", "ent_type", "key", "code", "value", "name", "callBack", "dataFromApp");
        assertTrue(H5.js(web), H5.js(web).startsWith("javascript:dataFromApp('[{\"code\":\"1100\",\"name\":\"有限责任公司\"}"));

        H5.call(web, "uploadFile", "uploadType", "datum", "uploadMore", "1", "datumName", "公司章程",
                "busiId", Seed.B_SETUP, "uploadUrl", "/reg/uploadDatum.action");
        ShadowActivity.IntentForResult choose = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChooseFileActivity.class.getName(), choose.intent.getComponent().getClassName());
        // uploadMore 1 turns into the multi flag, so several files may be chosen.
        assertTrue(choose.intent.getBooleanExtra("multi", false));
        assertEquals("公司章程", choose.intent.getStringExtra("name"));
        File file = new File(activity.getFilesDir(), "章程.pdf");
        // A small file with a PDF header and a non-ASCII name, so the upload has to carry UTF-8 in
        // the file name.
        Files.write(file.toPath(), "%PDF-1.4 章程".getBytes("UTF-8"));
        ArrayList<FileInfo> chosen = new ArrayList<>();
        chosen.add(new FileInfo(file));
        // file_data_list is the extra the activity reads the chosen files from.
        shadowOf(activity).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("file_data_list", chosen));
        // The upload runs off the main thread; idleUntil waits up to 5 s for the status call to
        // reach the page.
        assertTrue(Host.idleUntil(() -> H5.js(web).startsWith("javascript:upLoadStatus("), 5000));
        // The outcome and the server's JSON reply are passed to upLoadStatus as two quoted
        // strings.
        assertTrue(H5.js(web), H5.js(web).startsWith("javascript:upLoadStatus('true','{\"success\":true,\"msg\":\"上传成功\""));
    }
    @Test
    public void idPhotosUploadsAndTheVideoAnswerThePage() throws Exception {
        H5.call(web, "IDCard", "index", "0", "inputId", "idFront", "zzlx", "1");
        H5.choose("拍照");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GetIDCardActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(59, camera.requestCode);
        assertEquals(0, camera.intent.getIntExtra("index", -1));
        assertEquals("1", camera.intent.getStringExtra("zzlx"));
        File photo = H5.picture(new File(activity.getFilesDir(), "IMG_1.jpg"), 80, 50, null);
        // Result 60 with picPath returns the photo as a base64 data URL tagged with the inputId
        // the page gave; result 62 below only toasts 拍摄取消.
        shadowOf(activity).receiveResult(camera.intent, 60, new Intent().putExtra("picPath", photo.getPath()));
        assertEquals("javascript:returnImage('{\"data\":\"data:image/jpg;base64,"
                + AppUtils.getInstance().imageToBase64(photo.getPath()) + "\",\"inputId\":\"idFront\"}')", H5.js(web));
        shadowOf(activity).receiveResult(camera.intent, 62, null);
        assertEquals("拍摄取消", ShadowToast.getTextOfLatestToast());

        H5.call(web, "uploadFile", "uploadType", "idcard", "zzlx", "1", "busiId", Seed.B_SETUP,
                "uploadUrl", "/reg/ruleUploadPersonAjax.action", "idcardName", "身份证");
        Intent idCard = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(IDCardUploadActivity.class.getName(), idCard.getComponent().getClassName());
        assertEquals("webView", idCard.getStringExtra("flag"));
        assertEquals("/reg/ruleUploadPersonAjax.action", ((HashMap<?, ?>) idCard.getSerializableExtra("map")).get("uploadUrl"));
        // flag true and the value extra go to upLoadStatus unchanged.
        shadowOf(activity).receiveResult(idCard, Activity.RESULT_OK, new Intent().putExtra("flag", true).putExtra("value", "已上传"));
        assertEquals("javascript:upLoadStatus('true','已上传')", H5.js(web));
        // zzlx 2 leads to TakePhotoActivity instead of the ID-card upload screen.
        H5.call(web, "uploadFile", "uploadType", "idcard", "zzlx", "2", "uploadUrl", "/reg/ruleUploadPersonAjax.action");
        assertEquals(TakePhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        H5.call(web, "getVideo", "busiId", Seed.B_SETUP, "cerNo", Seed.ZHANG_CERNO);
        Intent record = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GetVideoActivity.class.getName(), record.getComponent().getClassName());
        File video = new File(activity.getFilesDir(), "video.mp4");
        // 2048 zero bytes: the file only has to exist, since the length extra is what the duration
        // check reads.
        Files.write(video.toPath(), new byte[2048]);
        // A length of 2 is refused as too short and recording starts again; 5 passes on to the
        // preview screen.
        shadowOf(activity).receiveResult(record, 21, new Intent().putExtra("length", 2).putExtra("path", video.getPath()));
        assertEquals("录制时间过短，请重新录制", ShadowToast.getTextOfLatestToast());
        record = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(record, 21, new Intent().putExtra("length", 5).putExtra("path", video.getPath()));
        ShadowActivity.IntentForResult preview = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(video.getPath(), preview.intent.getStringExtra("path"));
        // Result 31 from the preview uploads the video; success toasts and reloads the page once.
        shadowOf(activity).receiveResult(preview.intent, 31, new Intent().putExtra("path", video.getPath()));
        assertTrue(Host.idleUntil(() -> "视频上传成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // the screen is left before the next upload ends
        shadowOf(activity).receiveResult(preview.intent, 31, new Intent().putExtra("path", video.getPath()));
        // Destroying the screen mid-upload must not lose the upload: its success toast still
        // appears.
        controller.destroy();
        // Reset so the wait below can only match a toast from this second upload.
        ShadowToast.reset();
        assertTrue(Host.idleUntil(() -> "视频上传成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void toolbarBackKeyDialogsFileChooserAndRelogin() throws Exception {
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        H5.answer(web, "\"newBusiness\"");
        H5.click(activity.findViewById(R.id.iv_add));
        // The add button calls the function name the page returned from ifNeedAdd.
        assertEquals("newBusiness()", H5.js(web));

        H5.call(web, "preview", "uploadUrl", "/namereg/downloadPDF.action", "id", Seed.B_SETUP);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // preview opens PreviewActivity with the page's fields in the map; signPreview does the
        // same for signing, under request 101 and with busiType.
        assertEquals(Seed.B_SETUP, ((HashMap<?, ?>) preview.getSerializableExtra("map")).get("id"));
        H5.call(web, "signPreview", "uploadUrl", "/namereg/downloadPDF.action", "id", Seed.B_SETUP);
        ShadowActivity.IntentForResult sign = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PdfSignPreviewActivity.class.getName(), sign.intent.getComponent().getClassName());
        assertEquals(101, sign.requestCode);
        assertEquals("02", sign.intent.getStringExtra("busiType"));

        H5.call(web, "hztzsSign", "uploadUrl", "/getPdfView.action", "busiId", Seed.B_DONE);
        ShadowActivity.IntentForResult hztzs = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("hztzs", hztzs.intent.getStringExtra("tag"));
        // The returned path is prefixed with the server URL and project name, so the loaded URL is
        // the page URL plus the returned query.
        shadowOf(activity).receiveResult(hztzs.intent, Activity.RESULT_OK, new Intent().putExtra("url", "/template/app/appQygl/index.html?busiId=" + Seed.B_DONE));
        assertEquals(url + "?busiId=" + Seed.B_DONE, shadowOf(web).getLastLoadedUrl());
        H5.call(web, "toOtherBusiType", "busiType", "03", "busiId", Seed.B_CHANGE);
        // toOtherBusiType reloads the same page with busiId and the new busiType appended as its
        // query.
        assertEquals(url + "?busiId=" + Seed.B_CHANGE + "&busiType=03", shadowOf(web).getLastLoadedUrl());

        // A time of 3 is given, yet dialogDisplay closes the dialog at once.
        H5.call(web, "showDialog", "msg", "数据加载中", "time", "3");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        H5.call(web, "dialogDisplay");
        assertFalse(loading.isShowing());

        // the page's <input type=file>: 拍照 writes into SDPATH, which the camera needs to exist
        Uri[][] chosen = new Uri[1][];
        // The parameter object comes from FileChooserParams below; only its presence matters here.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, new FileChooserParams());
        H5.choose("拍照");
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertTrue(new File(Constant.SDPATH).isDirectory());
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Null data again: the page receives the output URI the capture intent was given.
        assertEquals(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), chosen[0][0]);

        // An alert with the login-expired text shows a dialog; its positive button starts the
        // relogin.
        shadowOf(web).getWebChromeClient().onJsAlert(web, url, "登录已失效，请重新登录", new JsResult(r -> { }));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No condition to wait on: this lets posted work run for 200 ms before the next screen is
        // checked.
        Host.idleUntil(() -> false, 200);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Reading with default true means the assert passes only if isLogin was actually stored as
        // false.
        assertFalse(SystemUtil.getSharedBoolean("isLogin", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyFollowsThePage() {
        // canGoBack true gives the back key history to follow.
        shadowOf(web).setCanGoBack(true);
        // Back first asks the page backButton() and waits for its answer.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("backButton()", H5.js(web));
        H5.answer(web, "null");
        // A null answer with history goes back one page and keeps the activity open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        H5.answer(web, "\"http://127.0.0.1/ICPSP/template/app/index.html\"");
        // A URL answer, http or https, is loaded as given; closeWeb finishes the activity.
        assertEquals("http://127.0.0.1/ICPSP/template/app/index.html", shadowOf(web).getLastLoadedUrl());
        H5.answer(web, "\"https://127.0.0.1/ICPSP/template/app/index.html\"");
        assertEquals("https://127.0.0.1/ICPSP/template/app/index.html", shadowOf(web).getLastLoadedUrl());
        H5.answer(web, "\"closeWeb\"");
        assertTrue(activity.isFinishing());
    }

    /** The chooser parameters WebView hands over (the app reads none). */
    private static final class FileChooserParams extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    }
}

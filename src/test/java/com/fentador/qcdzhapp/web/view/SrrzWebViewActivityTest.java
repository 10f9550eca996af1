/*
 * Drives SrrzWebViewActivity, the real-name check screen, from its start intent (user name, ID
 * number, phone) to the page's verdict. The activity loads a page under the serverUrl preference's
 * Auth.aspx with a ValidateCode. It does so only after a request, so the tests wait for
 * getLastLoadedUrl before acting. The page reports by navigating to an app.method URL with
 * method=srrz and flag true or false, which the tests hand straight to the WebViewClient. A
 * success ends the activity with RESULT_OK and a failure with RESULT_CANCELED, each after a toast.
 * An intent without a phone ends the activity before any page loads.
 */
package com.fentador.qcdzhapp.web.view;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.utils.SystemUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SrrzWebViewActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for every test, stopped in tearDown.
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Started, as a real-name screen is, with the person to check. */
    private SrrzWebViewActivity start(String name, String cerNo, String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SrrzWebViewActivity.class)
                .putExtra("userName", name).putExtra("idCardNumber", cerNo).putExtra("phone", phone);
        return Robolectric.buildActivity(SrrzWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void keyRequestAndPageEndInTheCheckResult() {
        SrrzWebViewActivity activity = start(Seed.ZHANG_NAME, Seed.ZHANG_CERNO, Seed.ZHANG_PHONE);
        WebView web = activity.findViewById(R.id.webView);
        // Only the prefix is fixed, because the ValidateCode value comes from the key request.
        String page = SystemUtil.getSharedString("serverUrl") + "/WAP/OtherAuth/Auth.aspx?ValidateCode=";
        // Idles up to 5000 ms, since the page URL is loaded only after the request returns.
        assertTrue(Host.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(page));

        // The page's own report of a passed check, as a navigation the client intercepts.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app.method?method=srrz&flag=true");
        assertEquals("实人认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void incompleteIdentityAndAbandonedCheck() {
        // A null phone: the activity gives up with a toast and finishes on its own.
        SrrzWebViewActivity activity = start(Seed.ZHANG_NAME, Seed.ZHANG_CERNO, null);
        assertTrue(Host.idleUntil(activity::isFinishing, 5000));
        assertEquals("解密失败：身份信息不完整", ShadowToast.getTextOfLatestToast());

        activity = start(Seed.LI_NAME, Seed.LI_CERNO, Seed.LI_PHONE);
        WebView web = activity.findViewById(R.id.webView);
        assertTrue(Host.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        // The check reported as failed ends with RESULT_CANCELED instead of RESULT_OK.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app.method?method=srrz&flag=false");
        assertEquals("实人认证失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}

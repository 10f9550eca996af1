package com.fentador.qcdzhapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.fentador.qcdzhapp.certification.view.TencentCertActivity;
import com.fentador.qcdzhapp.enums.SilentCertType;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.silentlive.view.SilentLiveStartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The real-name method picker (CommonUtil.startToRealCertifyCheck). */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilCertifyTest {

    private Activity caller;

    @Before
    public void setUp() {
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        SystemUtil.setSharedString("appTxId", "TIDA0001");
    }

    @After
    public void tearDown() {
        SystemUtil.setSharedString("cert_way", null);
        SystemUtil.setSharedString("appTxId", null);
    }

    /** Several methods (12 arguments): a notice, then the picker; the chosen screen gets the person. */
    @Test
    public void pickedMethodOpensWithThePerson() {
        SystemUtil.setSharedString("cert_way", "1,2,3");
        CommonUtil.getInstance().startToRealCertifyCheck(caller, Seed.ZHAO_CERNO, Seed.ZHAO_NAME, Seed.ZHAO_PHONE,
                "460000", "10", 299, "auth", "RC1", "encPhone", "1,2", "encCerNo");
        androidx.appcompat.app.AlertDialog notice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(shadowOf(caller).getNextStartedActivityForResult());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("银行卡认证", "腾讯认证", "公安认证"), Arrays.asList(shadowOf(picker).getItems()));
        shadowOf(picker).clickOnItem(1);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(TencentCertActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(299, started.requestCode);
        Intent i = started.intent;
        assertEquals(Arrays.asList(Seed.ZHAO_NAME, Seed.ZHAO_CERNO, Seed.ZHAO_PHONE, "460000", "TIDA0001"),
                Arrays.asList(i.getStringExtra("userName"), i.getStringExtra("idCardNumber"), i.getStringExtra("phone"),
                        i.getStringExtra("areaCode"), i.getStringExtra("appId")));
    }

    /** One method opens at once: the silent check by default (7 arguments). */
    @Test
    public void singleMethodOpensDirectly() {
        CommonUtil.getInstance().startToRealCertifyCheck(caller, Seed.ZHAO_CERNO, Seed.ZHAO_NAME, Seed.ZHAO_PHONE,
                "460000", "", 66);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(SilentLiveStartActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(66, started.requestCode);
        assertEquals("getPhoto", started.intent.getStringExtra("flag"));
        assertEquals(SilentCertType.MIDDLE, started.intent.getSerializableExtra("type"));
        assertEquals(Seed.ZHAO_NAME, started.intent.getStringExtra("userName"));
    }
}

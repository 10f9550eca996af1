/*
 * Checks the refusals of the name-delay screen against the test server while a user is logged in.
 * The screen takes a business id and a name id from its intent and loads that record. It must
 * refuse a submit that has no reason, and must leave the form empty and disabled when the name id
 * is unknown.
 */
package com.fentador.qcdzhapp.already.view;

import android.content.Intent;
import android.widget.EditText;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NameDelayActivityTest {

    @Rule
    public final AlreadyTests.Server server = new AlreadyTests.Server();

    @Before
    public void setUp() {
        server.login(Seed.ZHANGSAN, Seed.ZHANGSAN_PASSWORD);
    }

    private static NameDelayActivity start(String busiId, String nameId) {
        Intent intent = new Intent().putExtra("busiId", busiId).putExtra("nameId", nameId);
        return Robolectric.buildActivity(NameDelayActivity.class, intent).setup().get();
    }

    @Test
    public void aMissingReasonAndAnUnknownNameAreRefused() {
        NameDelayActivity delay = start(Seed.B_NAME_KEEP, Seed.B_NAME_KEEP_NAME_ID);
        EditText oldDate = delay.findViewById(R.id.et_old_date);
        // The old date is filled only after the record loads, so submitting earlier would exercise
        // the loading state instead of the missing reason.
        assertTrue(Host.idleUntil(() -> oldDate.getText().length() > 0, 5000));
        delay.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.idleUntil(() -> "请填写延期原因".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(delay.isFinishing());

        // the screen reads a refusal as a reply without the record
        NameDelayActivity unknown = start(Seed.B_NAME_KEEP, "N9999");
        assertTrue(Host.idleUntil(() -> "数据异常，获取延期失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // For an unknown name id the submit button stays disabled and the number field stays
        // empty, so no delay can be sent without a record.
        assertFalse(unknown.findViewById(R.id.btn_submit).isEnabled());
        assertEquals("", ((EditText) unknown.findViewById(R.id.et_number)).getText().toString());
    }
}

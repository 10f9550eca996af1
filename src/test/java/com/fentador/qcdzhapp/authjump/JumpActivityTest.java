/*
 * Opens JumpActivity with the name, ID number and ID type extras of an auth request. It checks
 * that, without the host's receiver, the activity finishes during create with result code 198 and
 * the mapping-failure message.
 */
package com.fentador.qcdzhapp.authjump;

import android.content.Intent;

import com.fentador.qcdzhapp.server.Seed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JumpActivityTest {

    /** The host asks for an auth; its AuthReceiver is not in this build, so the request cannot be mapped. */
    @Test
    public void withoutTheHostsReceiverTheAuthFails() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JumpActivity.class)
                .putExtra("name", Seed.ZHAO_NAME).putExtra("cerNo", Seed.ZHAO_CERNO).putExtra("cerType", "10");
        // Only create is run, because the activity finishes before it would be started or resumed.
        JumpActivity activity = Robolectric.buildActivity(JumpActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(198, shadowOf(activity).getResultCode());
        assertEquals("认证请求映射失败", shadowOf(activity).getResultIntent().getStringExtra("msg"));
    }
}

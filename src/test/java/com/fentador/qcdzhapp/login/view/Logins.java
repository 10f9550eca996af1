package com.fentador.qcdzhapp.login.view;

import android.content.Intent;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/**
 * Logs a user in through the login screen, as a user would: user name, password, SMS code.
 */
public final class Logins {

    private Logins() {
    }

    /** zhangsan logs in on the screen started with intent (as CommonUtil.login puts it). */
    public static LoginActivity logIn(StandInServer server, Intent intent) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Host.type(activity, R.id.et_username, Seed.ZHANGSAN);
        Host.type(activity, R.id.et_password, Seed.ZHANGSAN_PASSWORD);
        activity.findViewById(R.id.btn_msg).performClick();
        assertTrue(Host.idleUntil(() -> server.lastSmsCode(Seed.ZHANGSAN) != null, 5000));
        Host.type(activity, R.id.et_code, server.lastSmsCode(Seed.ZHANGSAN));
        activity.findViewById(R.id.btn_login).performClick();
        assertTrue(Host.idleUntil(activity::isFinishing, 5000));
        return activity;
    }

}

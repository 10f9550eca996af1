package com.fentador.qcdzhapp.base;

import android.app.Application;
import android.text.TextUtils;

import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.SystemUtil;

/**
 * The app's Application. getInstance hands it to code that has no Context of its own.
 */
public class QcdzhApplication extends Application {

    private static QcdzhApplication instance;

    public static QcdzhApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // With no server saved yet, the own area's table address becomes serverUrl, as a login saves it.
        if (TextUtils.isEmpty(SystemUtil.getSharedString("serverUrl"))) {
            AppUtils.getInstance().saveAreaCode(this, Config.AREA);
        }
    }
}

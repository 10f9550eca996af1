package com.fentador.qcdzhapp.base;

import android.app.Application;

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
    }
}

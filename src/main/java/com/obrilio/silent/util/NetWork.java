package com.obrilio.silent.util;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

/**
 * Network access of the silent module, through the app's Volley queue.
 */
public class NetWork {
    private static NetWork instance;

    public static synchronized NetWork getInstance() {
        if (instance == null) {
            instance = new NetWork();
        }
        return instance;
    }

    /**
     * A form POST. The handler gets what 1 with the body in "value"; any other what is a failure
     * (2 with the server's error text in "value", 3 without a value when the server is out of
     * reach).
     */
    public void doVolley(Context context, String url, HashMap<String, String> params, Handler handler) {
        com.fentador.qcdzhapp.utils.AppUtils.getInstance().doVolley(url, params, handler);
    }
}

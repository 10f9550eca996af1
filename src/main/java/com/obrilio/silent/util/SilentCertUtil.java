package com.obrilio.silent.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obrilio.silent.view.SilentCertActivity;

import java.util.Map;

/**
 * Entry of the silent certification module. startCert keeps the callback and the ID card pictures
 * here and starts SilentCertActivity, which runs the liveness capture, checks the face with the
 * server at url and answers the callback. Reached the Kotlin way, as
 * {@code SilentCertUtil.Companion.getInstance()}.
 */
public class SilentCertUtil {
    public static final Companion Companion = new Companion();

    private static SilentCertUtil instance;

    private ActivityCall callback;
    private String frontBase64;
    private String backBase64;

    public static final class Companion {
        private Companion() {
        }

        public synchronized SilentCertUtil getInstance() {
            if (instance == null) {
                instance = new SilentCertUtil();
            }
            return instance;
        }
    }

    /**
     * Starts a silent check.
     *
     * @param url         the check's address: containing "onlyGetFacePicture" it only returns the
     *                    face; containing "saicMiddleAuthCheck" it posts the middle-table check;
     *                    any other address gets the person's data, so person must be set
     * @param extras      any of flag, realNameRandomId, busId, signPersonId, pdfId, randomCode,
     *                    encryptedPhone, encrTranFlag
     * @param frontBase64 ID card front (Base64 JPEG), may be null
     * @param backBase64  ID card back (Base64 JPEG), may be null
     * @param callback    gets the outcome; required
     */
    public void startCert(Context context, String url, Person person, Map<String, String> extras,
                          String frontBase64, String backBase64, ActivityCall callback) {
        if (callback == null || TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("A silent check needs its url and a callback");
        }
        this.callback = callback;
        this.frontBase64 = frontBase64;
        this.backBase64 = backBase64;
        Intent intent = new Intent(context, SilentCertActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("person", person);
        if (extras != null) {
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public ActivityCall getCallback() {
        return callback;
    }

    public String getFrontBase64() {
        return frontBase64;
    }

    public String getBackBase64() {
        return backBase64;
    }
}

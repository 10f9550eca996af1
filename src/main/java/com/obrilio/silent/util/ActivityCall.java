package com.obrilio.silent.util;

import android.content.Intent;

/**
 * Result channel of the silent check: SilentCertActivity hands its outcome here instead of
 * setResult. The Intent holds "success" (boolean), "msg" and, on success, "facePic" (Base64 JPEG).
 */
public interface ActivityCall {
    void callBack(Intent intent);
}

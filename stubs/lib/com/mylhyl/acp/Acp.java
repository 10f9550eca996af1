/* Stand-in for the Acp permission library (com.mylhyl.acp), which no registry serves: only the members this app calls. */
package com.mylhyl.acp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks runtime permissions and asks for the missing ones through {@link AcpPermissionActivity}.
 */
public class Acp {

    private final Context context;

    private Acp(Context context) {
        this.context = context;
    }

    /** Returns a requester bound to {@code context}. */
    public static Acp getInstance(Context context) {
        return new Acp(context);
    }

    /**
     * Calls {@link AcpListener#onGranted()} at once if every permission is held; otherwise asks
     * the user for the missing ones and reports the outcome to {@code listener} later.
     */
    public void request(AcpOptions options, AcpListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : options.getPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
                    && !missing.contains(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        Intent intent = AcpPermissionActivity.newIntent(context,
                missing.toArray(new String[0]), listener);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

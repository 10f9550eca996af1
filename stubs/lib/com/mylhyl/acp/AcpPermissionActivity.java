/* Stand-in for the Acp permission library (com.mylhyl.acp), which no registry serves: only the members this app calls. */
package com.mylhyl.acp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Invisible helper started by {@link Acp}: asks for the permissions in its intent and reports
 * the result to the waiting {@link AcpListener}, then finishes. Declare it in the manifest with
 * a translucent theme, e.g. {@code @android:style/Theme.Translucent.NoTitleBar}.
 */
public class AcpPermissionActivity extends Activity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String EXTRA_PERMISSIONS = "acp_permissions";
    private static final String EXTRA_ID = "acp_id";
    private static final int REQUEST_CODE = 0x0acb;

    private static final Map<Integer, AcpListener> PENDING = new HashMap<>();
    private static int nextId;

    private String[] permissions;
    private int id;

    static Intent newIntent(Context context, String[] permissions, AcpListener listener) {
        int requestId;
        synchronized (PENDING) {
            requestId = ++nextId;
            PENDING.put(requestId, listener);
        }
        return new Intent(context, AcpPermissionActivity.class)
                .putExtra(EXTRA_PERMISSIONS, permissions)
                .putExtra(EXTRA_ID, requestId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        id = getIntent().getIntExtra(EXTRA_ID, 0);
        if (permissions == null || permissions.length == 0) {
            finishWith(new ArrayList<String>());
            return;
        }
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] requested,
                                           @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> denied = new ArrayList<>();
        if (requested.length == 0 || grantResults.length < requested.length) {
            // Interrupted request: nothing was granted.
            denied.addAll(Arrays.asList(permissions));
        } else {
            for (int i = 0; i < requested.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(requested[i]);
                }
            }
        }
        finishWith(denied);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            // Closed without an answer: report everything as refused.
            finishWith(permissions == null ? new ArrayList<String>()
                    : new ArrayList<>(Arrays.asList(permissions)));
        }
    }

    /** Removes the waiting listener (once) and tells it the outcome. */
    private void finishWith(List<String> denied) {
        AcpListener listener;
        synchronized (PENDING) {
            listener = PENDING.remove(id);
        }
        if (!isFinishing()) {
            finish();
        }
        if (listener == null) {
            return;
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}

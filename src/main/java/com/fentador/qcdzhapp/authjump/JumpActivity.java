/*
 * Forwards the caller's name, cerNo and cerType extras in a "gs_auth" broadcast to a receiver
 * loaded by reflection, then waits. On return to this activity, onRestart reads the outcome from
 * the "auth" preferences, clears it and finishes with result code 199 on success or 198 otherwise,
 * passing a "msg" extra. If the receiver cannot be loaded, it finishes at once with 198.
 */
package com.fentador.qcdzhapp.authjump;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class JumpActivity extends AppCompatActivity {

    /**
     * Kept so onDestroy can unregister it; stays null if the class cannot be instantiated.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("name");
        String cerNo = getIntent().getStringExtra("cerNo");
        String cerType = getIntent().getStringExtra("cerType");
        try {
            Class<?> receiverClass = Class.forName("com.obrilio.zsgs.receive.AuthReceiver");
            // newInstance needs an accessible no-argument constructor; any failure goes to the
            // catch below.
            receiver = (BroadcastReceiver) receiverClass.newInstance();
            IntentFilter filter = new IntentFilter("gs_auth");
            // Registered before the broadcast below is sent so it can receive it; not exported, so
            // other apps cannot reach it.
            ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            Intent intent = new Intent("gs_auth");
            // Restricts delivery to this app's package.
            intent.setPackage(getPackageName());
            intent.putExtra("name", name);
            intent.putExtra("cerNo", cerNo);
            intent.putExtra("cerType", cerType);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", e.toString());
            Intent intent = new Intent();
            intent.putExtra("msg", "认证请求映射失败");
            // 198 is the failure code, the same one onRestart uses.
            setResult(198, intent);
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SharedPreferences auth = QcdzhSdk.getInstance().getApplication().getSharedPreferences("auth", Context.MODE_PRIVATE);
        // Missing keys default to failure.
        boolean success = auth.getBoolean("success", false);
        String result = auth.getString("result", "认证失败");
        SharedPreferences.Editor edit = auth.edit();
        // Cleared so a later run does not read this outcome.
        edit.clear();
        edit.apply();
        Intent intent = new Intent();
        intent.putExtra("msg", result);
        if (success) {
            setResult(199, intent);
        } else {
            setResult(198, intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (receiver != null)
            unregisterReceiver(receiver);
        super.onDestroy();
    }
}

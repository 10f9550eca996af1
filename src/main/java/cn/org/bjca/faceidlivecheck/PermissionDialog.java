/*
 * Shows a dialog after the camera permission is refused. Either button closes it, finishes the
 * hosting activity and reports onFailCallback. The settings button also opens this app's system
 * details page, where the permission can be granted.
 */
package cn.org.bjca.faceidlivecheck;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PermissionDialog extends Dialog implements View.OnClickListener {


    public FaceIDCallback callback;
    public Context context;


    /**
     * context must be an Activity, because onClick casts it both to finish it and to launch
     * settings.
     */
    public PermissionDialog(Context context, FaceIDCallback callback) {
        super(context, R.style.bjca_liveness_permission_dialog_theme);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_cancel) {
            PermissionDialog.this.cancel();
            ((Activity) context).finish();
            callback.onFailCallback();
        } else if (id == R.id.dialog_setting) {
            PermissionDialog.this.cancel();
            ((Activity) context).finish();
            callback.onFailCallback();
            // The "package:" URI points the settings screen at this app's own entry.
            Uri packageURI = Uri.parse("package:" + ((Activity) context).getApplication().getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            ((Activity) context).startActivityForResult(intent, 1000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bjca_liveness_permission_dialog_layout);
        // Together with setCancelable(false), this leaves the buttons as the only way out, and
        // each button raises onFailCallback.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        TextView textViewTitle = findViewById(R.id.title);
        Button buttonCancel = findViewById(R.id.dialog_cancel);
        Button buttonSetting = findViewById(R.id.dialog_setting);
        buttonCancel.setOnClickListener(this);
        buttonSetting.setOnClickListener(this);
    }
}

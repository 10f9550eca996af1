/*
 * Requests the permissions passed in by the caller, reports the grant results to the static
 * permissionCallback, and finishes. onCreate reads the list from the "PermissionList" array in the
 * "Message" bundle extra and hands it to requestCameraPermission. The answer comes back either
 * directly, below Android M, or through onRequestPermissionsResult.
 */
package cn.org.bjca.identifycore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import cn.org.bjca.identifycore.R;
import cn.org.bjca.identifycore.callback.PermissionCallback;

public class RequestCameraPermissionActivity extends Activity {
    /*
       动态申请权限
    */

    private String[] permissionList;
    /**
     * Static so the caller can set it before starting the activity; it must be non-null, since
     * both result paths call it.
     */
    public static PermissionCallback permissionCallback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_camera_permission);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("Message") ;
        // The "Message" bundle is read without a null check, so the starting intent must always
        // carry it.
        permissionList = bundle.getStringArray("PermissionList");
        requestCameraPermission(permissionList);
    }

    private void requestCameraPermission(String[] permissionList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The whole list is always asked for: the system answers at once for permissions
            // already granted, so permissionCallback always gets an answer.
            ActivityCompat.requestPermissions(this, permissionList, 1);
        } else {
            // Below Android M every permission was granted at install (PERMISSION_GRANTED is 0).
            permissionCallback.onPermissionResult(new int[permissionList.length]);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        switch (requestCode) {
            // Request code 1 is the one passed to requestPermissions; any other code is ignored
            // and leaves the activity open.
            case 1:
                permissionCallback.onPermissionResult(grantResults);
                finish();
                break;
            default:
                break;
        }
    }
}

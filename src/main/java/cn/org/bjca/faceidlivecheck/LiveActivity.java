/*
 * Hosts a full-screen liveness check. onCreate reads the "token" extra, copies the bundled model
 * asset into app storage, and then starts detection, either directly or after the camera
 * permission is granted. startDetect passes the token, host and model path to MegLiveManager. Each
 * listener event is forwarded to the static callback, and then the activity finishes. If the
 * permission is denied, PermissionDialog takes over and reports failure through the same callback.
 */
package cn.org.bjca.faceidlivecheck;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.megvii.lv5.sdk.manager.MegLiveDetectConfig;
import com.megvii.lv5.sdk.manager.MegLiveDetectListener;
import com.megvii.lv5.sdk.manager.MegLiveManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends Activity {

    public static final String HOST = "https://api.megvii.com";
    public String modelPath = "";
    public String token = null;
    public Context context;
    public LinearLayout linearLayout;
    /**
     * Static, so the caller can set it before this activity is launched. startDetect's listener
     * and PermissionDialog both dereference it without a null check, so it must be set before any
     * event fires.
     */
    public static FaceIDCallback callback;

    public String[] permissions = new String[]{
            Manifest.permission.CAMERA
    };
    public List<String> mPermissionList = new ArrayList<>();
    /**
     * Matched in onRequestPermissionsResult so that results of other permission requests are
     * ignored.
     */
    public final int mRequestCode = 12;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(linearLayout);
        // Assigned before saveAssets runs, because saveAssets reads context for the files
        // directory and the assets.
        context = this;
        token = getIntent().getStringExtra("token");
        modelPath = saveAssets("faceidmodel.bin", "model");
        // Below Android 6.0, permissions are granted at install time, so detection starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initPermission(context);
        } else {
            startDetect(token,modelPath);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mRequestCode == requestCode) {
            boolean hasPermissionDismiss = false;//有权限没有通过
            // A single denial is enough to show the dialog. If grantResults is empty, no denial is
            // found and detection starts.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            if (hasPermissionDismiss) {//如果有没有被允许的权限
                showDialog();
            } else {
                startDetect(token,modelPath);
            }
        }
    }

    private void initPermission(Context context) {
        mPermissionList.clear();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }
        // Only missing permissions are collected, but when any are missing the whole permissions
        // array is requested. When none are missing, detection starts without a prompt.
        if (mPermissionList.size() > 0) {
            ActivityCompat.requestPermissions((Activity) context, permissions, mRequestCode);
        } else {
            startDetect(token,modelPath);
        }
    }

    /**
     * Copies asset fileName to filesDir/folderName/fileName, replacing any existing file. Returns the absolute path,
     * or null if the folder cannot be made or the copy fails.
     */
    private String saveAssets(String fileName, String folderName) {
        File folder = new File(context.getFilesDir(), folderName);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                return null;
            }
        }
        File saveFile = new File(folder, fileName);
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Copies in 1024-byte chunks and writes only len bytes each time to handle the short
            // last chunk. For example, a 2500-byte asset is written as 1024, 1024 and 452 bytes.
            byte[] b = new byte[1024];
            fileOutputStream = new FileOutputStream(saveFile);
            inputStream = context.getAssets().open(fileName);
            int len;
            while ((len = inputStream.read(b)) != -1) {
                fileOutputStream.write(b, 0, len);
            }
            // The finally block still closes both streams before this path is returned.
            return saveFile.getAbsolutePath();
        } catch (Exception e) {
            // On any failure the trace is logged and control falls through to return null.
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void showDialog() {
        PermissionDialog dialog = new PermissionDialog(context,callback);
        dialog.show();
    }

    private void startDetect(String token,String modelPath) {
        MegLiveDetectConfig config = new MegLiveDetectConfig();
        config.setBizToken(token);
        config.setHost(HOST);
        config.setModelPath(modelPath);

        // Each of the three listener events logs its arguments, forwards them unchanged to the
        // static callback, and then finishes this activity.
        MegLiveManager.getInstance().startDetect(context, config, new MegLiveDetectListener() {
            @Override
            public void onDetectFinish(int code, String errMsg, String livenessResultStr) {
                Log.e("faceidv5", "errorCode=" + code + ",errorMessage=" + errMsg);
                callback.onDetectFinish(code,errMsg,livenessResultStr);
                LiveActivity.this.finish();
            }

            @Override
            public void onLivenessFileCallback(String livenessFilePath) {
                Log.e("faceidv5", "livenessFilePath=" + livenessFilePath);
                callback.onLivenessFileCallback(livenessFilePath);
                LiveActivity.this.finish();
            }

            @Override
            public void onPreDetectFinish(int code, String errMsg) {
                Log.e("faceidv5", "errorCode=" + code + ",errorMessage=" + errMsg);
                callback.onPreDetectFinish(code,errMsg);
                LiveActivity.this.finish();
            }



        });
    }


}

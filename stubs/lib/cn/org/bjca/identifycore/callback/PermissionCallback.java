/* Stand-in for the BJCA CTID identify SDK's cn.org.bjca.identifycore.callback.PermissionCallback, which no registry serves: only the members this app calls. */
package cn.org.bjca.identifycore.callback;

/**
 * Gets the grant results of RequestCameraPermissionActivity, in the order the permissions were
 * asked for.
 */
public interface PermissionCallback {

    void onPermissionResult(int[] grantResults);
}

/*
 * Checks and requests runtime permissions for one activity through the support library's
 * ContextCompat and ActivityCompat. The result of a request comes back to that activity's
 * onRequestPermissionsResult with the code passed in here.
 */
package lansano.messenger.messenger.messenger.Utils.Permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Tells whether a permission is granted and asks the activity's user for one, each permission
 * with a request code of its own.
 */
public class PermissionManager {
    public static final int GET_TASKS_REQ_CODE = 1;
    public static final int PACKAGE_USAGE_STATS_REQ_CODE = 2;

    private Activity mActivity;

    public PermissionManager(Activity activity) {
        mActivity = activity;
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * GET_TASKS maps to 1. Any other string maps to 2, null included, because equals is called on
     * the constant.
     */
    public int getPermissionRequestCode(String permission) {
        if (Manifest.permission.GET_TASKS.equals(permission)) {
            return GET_TASKS_REQ_CODE;
        }
        return PACKAGE_USAGE_STATS_REQ_CODE;
    }

    public void askForPermission(String permission, int requestCode) {
        // Asks for exactly one permission per request.
        ActivityCompat.requestPermissions(mActivity, new String[]{permission}, requestCode);
    }
}

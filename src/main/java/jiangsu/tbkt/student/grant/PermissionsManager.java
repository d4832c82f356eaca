/*
 * Asks for runtime permissions through one singleton. Permissions already granted are skipped, and
 * if none remain the action runs at once. Otherwise the action is kept until the activity forwards
 * its result to notifyPermissionsChange, which then reports the first denied permission or
 * success. Only one pending action is kept, so a second request made before the result replaces
 * the first.
 */
package jiangsu.tbkt.student.grant;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

// 权限申请管理
public class PermissionsManager {

    private static final int REQUEST_CODE = 1;
    private static PermissionsManager instance = new PermissionsManager();
    private PermissionsResultAction action;

    public static PermissionsManager getInstance() {
        return instance;
    }

    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            action.onGranted();
        } else {
            this.action = action;
            // Every request uses code 1; the activity must pass the matching result into
            // notifyPermissionsChange.
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), REQUEST_CODE);
        }
    }

    public void notifyPermissionsChange(String[] permissions, int[] results) {
        if (action == null) {
            return;
        }
        PermissionsResultAction current = action;
        // Clearing the action first makes each result be reported once; a later call returns
        // early.
        action = null;
        for (int i = 0; i < permissions.length; i++) {
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                current.onDenied(permissions[i]);
                return;
            }
        }
        current.onGranted();
    }
}

/*
 * Answers whether runtime permissions are granted. Each check goes through granted, which compares
 * ContextCompat's result with PERMISSION_GRANTED. isGrantExternalRW needs both the read and the
 * write storage permission and stops at the first one missing.
 */
package jiangsu.tbkt.student.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

// 权限检查
public class PermUtils {

    public static boolean checkCameraPermission(Context context) {
        return granted(context, Manifest.permission.CAMERA);
    }

    public static boolean checkMicPermission(Context context) {
        return granted(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean checkInternetPermission(Context context) {
        return granted(context, Manifest.permission.INTERNET);
    }

    public static boolean isGrantExternalRW(Activity activity) {
        return granted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                && granted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Only reports state and never asks the user, so callers must request permissions themselves.
     */
    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}

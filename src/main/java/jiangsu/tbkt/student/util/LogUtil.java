/*
 * Writes error-level log lines tagged with the given class's simple name.
 */
package jiangsu.tbkt.student.util;

import android.util.Log;

public class LogUtil {

    public static void showError(Class<?> clazz, String msg) {
        Log.e(clazz.getSimpleName(), msg);
    }
}

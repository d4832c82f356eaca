/*
 * Reports whether the device has an active, connected network by asking ConnectivityManager; no
 * active network gives false rather than an exception.
 */
package jiangsu.tbkt.student.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// 网络状态
public class NetworkStatueUtil {

    public static boolean isConnectInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

/*
 * Shows a full-screen tip popup about a missing camera, microphone or storage permission, built
 * from the pop_logerror layout with the message in tv_tip. The three public methods differ only in
 * their text. showTip posts the work to the UI thread, so it may be called from any thread, and
 * tapping the confirm view closes the popup.
 */
package jiangsu.tbkt.student.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import jiangsu.tbkt.student.R;

// 权限未开启的提示
public class PopUtils {

    public static void showCameraPopwindow(Activity activity) {
        showTip(activity, "相机权限未开启,请手动打开相机权限");
    }

    public static void showMICPopwindow(Activity activity) {
        showTip(activity, "麦克风权限未开启,请手动打开麦克风权限");
    }

    public static void showRWPopwindow(Activity activity) {
        showTip(activity, "存储权限未开启,请手动打开存储权限");
    }

    private static void showTip(final Activity activity, final String tip) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View convertview = View.inflate(activity, R.layout.pop_logerror, null);
                TextView tv_tip = (TextView) convertview.findViewById(R.id.tv_tip);
                tv_tip.setText(tip);
                // The final true makes the popup focusable, so it takes key and touch input until
                // dismissed; MATCH_PARENT in both directions covers the whole window.
                final PopupWindow popupWindow = new PopupWindow(convertview, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                convertview.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
            }
        });
    }
}

/*
 * Shows a loading popup from the dialog_progress layout, centred over a parent view, and keeps the
 * latest popup in a static field. Each show first dismisses the previous popup if it is still
 * visible, then replaces the field.
 */
package jiangsu.tbkt.student.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import jiangsu.tbkt.student.R;

// 页面上的加载弹窗
public class LoadUtils2 {

    private static PopupWindow popupWindow;

    public static void showHeadPopWindow(Activity activity, View parent) {
        disPopWindow();
        View view = View.inflate(activity, R.layout.dialog_progress, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * The field keeps pointing at the dismissed popup; calling again does nothing more, because
     * isShowing is then false.
     */
    public static void disPopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}

/*
 * Keeps one CustomProgressDialog in a static field. showDialog dismisses and clears any earlier
 * one, then builds, labels and shows a new one. dismissDialog hides it and nulls the field, so
 * repeated calls do nothing.
 */
package jiangsu.tbkt.student.utils;

import android.content.Context;

import jiangsu.tbkt.student.R;

// 同一时间只显示一个加载框
public class LoadingUtil {

    private static CustomProgressDialog dialog;

    public static void showDialog(Context context) {
        dismissDialog();
        dialog = new CustomProgressDialog(context, R.style.dialog);
        dialog.setText("正在加载");
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}

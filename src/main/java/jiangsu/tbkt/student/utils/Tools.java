/*
 * Small helpers: the app's own version name and code from PackageManager, a Throwable's stack
 * trace as a string, the Android release string, and a state background built from four drawable
 * ids.
 */
package jiangsu.tbkt.student.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Tools {

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure yields an empty name here, and 0 for the code below, instead of an
            // exception.
            e.printStackTrace();
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    // 异常的堆栈信息
    public static String getCrashInfoToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        // Closing flushes the PrintWriter into the StringWriter before its text is read.
        printWriter.close();
        return writer.toString();
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    // 按下、获得焦点、不可用和正常状态的背景
    public static StateListDrawable newSelector(Context context, int idPressed, int idNormal, int idFocused, int idDisabled) {
        StateListDrawable bg = new StateListDrawable();
        Drawable pressed = context.getResources().getDrawable(idPressed);
        Drawable normal = context.getResources().getDrawable(idNormal);
        Drawable focused = context.getResources().getDrawable(idFocused);
        Drawable disabled = context.getResources().getDrawable(idDisabled);
        // StateListDrawable uses the first state set that matches, so the order matters: a view
        // both pressed and focused shows the pressed image, and the empty set added last is the
        // catch-all normal case.
        bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        bg.addState(new int[]{android.R.attr.state_focused}, focused);
        bg.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        bg.addState(new int[]{}, normal);
        return bg;
    }
}

/*
 * Wraps the private "tbkt_student" shared preferences file behind an eagerly built singleton. Each
 * call looks the file up again through MyApplication, so it works only after the application's
 * onCreate has set that instance. Writes use commit, which saves synchronously and blocks the
 * calling thread until the file is written.
 */
package jiangsu.tbkt.student.application;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

    private static final String NAME = "tbkt_student";
    private static PreferencesManager instance = new PreferencesManager();

    public static PreferencesManager getInstance() {
        return instance;
    }

    private SharedPreferences sp() {
        return MyApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp().edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }
}

/*
 * Keeps a static reference to the running application, set in onCreate, and creates the shared
 * AIEngineUtils there. It also holds a cookie string that starts empty.
 */
package jiangsu.tbkt.student.application;

import android.app.Application;

import jiangsu.tbkt.student.english.utils.AIEngineUtils;

public class MyApplication extends Application {

    private static MyApplication instance;
    public AIEngineUtils aiEngineUtils;
    private String cookies = "";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        aiEngineUtils = new AIEngineUtils(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public String getCookies() {
        return cookies;
    }

    public void setCookies(String cookies) {
        this.cookies = cookies;
    }
}

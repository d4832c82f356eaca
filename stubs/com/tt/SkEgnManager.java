// Stand-in for the speech-engine service: nothing to start or free here.
package com.tt;

import android.content.Context;
import android.os.Handler;

public class SkEgnManager {
    private static final SkEgnManager instance = new SkEgnManager();

    public static SkEgnManager getInstance(Context context) {
        return instance;
    }

    public void initEngine(String serverType, Handler handler) {
    }

    public void recycle() {
    }
}

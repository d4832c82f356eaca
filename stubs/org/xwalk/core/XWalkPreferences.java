// Stand-in for Crosswalk's global preferences: records the values set.
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {
    public static final String ALLOW_UNIVERSAL_ACCESS_FROM_FILE = "allow-universal-access-from-file";
    public static final String JAVASCRIPT_CAN_OPEN_WINDOW = "javascript-can-open-window";
    public static final String SUPPORT_MULTIPLE_WINDOWS = "support-multiple-windows";

    private static final Map<String, Boolean> values = new HashMap<String, Boolean>();

    /**
     * Values are stored only; unlike the runtime, nothing reads them.
     */
    public static void setValue(String key, boolean value) {
        values.put(key, value);
    }
}

/*
 * Creates one native evaluation engine handle from an empty JSON config, plus a recorder; both are
 * public for callers to use.
 */
package jiangsu.tbkt.student.english.utils;

import android.content.Context;

import com.chivox.AIEngine;
import com.chivox.AIRecorder;

public class AIEngineUtils {

    public long engine;
    public AIRecorder recorder;

    public AIEngineUtils(Context context) {
        engine = AIEngine.aiengine_new("{}", context);
        recorder = new AIRecorder();
    }
}

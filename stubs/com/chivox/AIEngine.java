// Stand-in for the cloud speech-scoring service: scores a take by the share of its 16-bit samples
// that are not silent, one score for the whole take and for each character of the reference text.
package com.chivox;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AIEngine {
    public static final int AIENGINE_MESSAGE_TYPE_JSON = 1;
    private static final int SILENCE = 500;

    private static long lastEngine = 0;
    private static final Map<Long, Session> sessions = new HashMap<Long, Session>();

    public interface aiengine_callback {
        int run(byte[] id, int type, byte[] data, int size);
    }

    private static class Session {
        String refText = "";
        byte[] id;
        aiengine_callback callback;
        long fed;
        long voiced;
    }

    public static synchronized long aiengine_new(String cfg, Context context) {
        lastEngine++;
        sessions.put(lastEngine, new Session());
        return lastEngine;
    }

    public static synchronized int aiengine_start(long engine, String param, byte[] id, aiengine_callback callback, Context context) {
        Session session = sessions.get(engine);
        session.id = id;
        session.callback = callback;
        session.fed = 0;
        session.voiced = 0;
        try {
            session.refText = new JSONObject(param).getJSONObject("request").optString("refText");
        } catch (JSONException e) {
            Log.e("AIEngine", "param: " + e.getMessage());
            session.refText = "";
            return -1;
        }
        return 0;
    }

    public static synchronized int aiengine_feed(long engine, byte[] data, int size) {
        Session session = sessions.get(engine);
        for (int i = 0; i + 1 < size; i += 2) {
            int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            session.fed++;
            if (Math.abs(sample) > SILENCE) {
                session.voiced++;
            }
        }
        return 0;
    }

    public static synchronized int aiengine_stop(long engine) {
        Session session = sessions.get(engine);
        aiengine_callback callback = session.callback;
        if (callback == null) {
            return -1;
        }
        session.callback = null;
        // Unlike the service, which judges pronunciation, the score here is just the rounded
        // percent of loud samples: 16000 samples fed with 4000 above 500 give 25, used as the
        // overall score and for every character.
        int score = session.fed == 0 ? 0 : (int) Math.round(100.0 * session.voiced / session.fed);
        byte[] data;
        try {
            JSONArray details = new JSONArray();
            for (int i = 0; i < session.refText.length(); i++) {
                details.put(new JSONObject().put("char", String.valueOf(session.refText.charAt(i))).put("score", score));
            }
            JSONObject result = new JSONObject().put("overall", score).put("details", details);
            data = new JSONObject().put("audioUrl", "").put("result", result).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            Log.e("AIEngine", "result: " + e.getMessage());
            return -1;
        }
        callback.run(session.id, AIENGINE_MESSAGE_TYPE_JSON, data, data.length);
        return 0;
    }
}

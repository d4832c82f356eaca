/*
 * For each entry of the ws array, appends the w string of its first cw candidate. Any missing key
 * or malformed text makes the whole result an empty string rather than a partial one.
 */
package jiangsu.tbkt.student.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 解析听写结果
public class MyJsonParser {

    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return ret.toString();
    }
}

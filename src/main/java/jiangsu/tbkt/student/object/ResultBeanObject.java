/*
 * Turns server JSON text into result beans. getResultBean copies response, error and message, and
 * lets a parse failure reach the caller. getResultBean2 reads only file_url and falls back to an
 * empty string when the text is not valid JSON.
 */
package jiangsu.tbkt.student.object;

import jiangsu.tbkt.student.bean.ResultBean;
import jiangsu.tbkt.student.bean.ResultBean2;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultBeanObject {

    public static ResultBean getResultBean(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        ResultBean resultBean = new ResultBean();
        // optString gives an empty string for a missing key, so absent fields are never null.
        resultBean.setResponse(json.optString("response"));
        resultBean.setError(json.optString("error"));
        resultBean.setMessage(json.optString("message"));
        return resultBean;
    }

    public static ResultBean2 getResultBean2(String result) {
        ResultBean2 resultBean2 = new ResultBean2();
        try {
            resultBean2.file_url = new JSONObject(result).optString("file_url");
        } catch (JSONException e) {
            e.printStackTrace();
            resultBean2.file_url = "";
        }
        return resultBean2;
    }
}

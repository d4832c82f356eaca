/*
 * Gives each English exercise request its own entry point. All of them go through one private
 * post, which sends JSON with ConnectionServer and uses Gson to turn the reply text into the
 * matching bean. Callers get the parsed bean as an Object and must cast it to the class their
 * entry point names. Failures hand back ConnectionServer's reason string unchanged. The entry
 * points differ only in that target class, so a new request needs just one more one-line method.
 */
package jiangsu.tbkt.student.api;

import android.content.Context;

import com.google.gson.Gson;

import jiangsu.tbkt.student.bean.newBean.EngChapterDetailResult2;
import jiangsu.tbkt.student.bean.newBean.EngReadResultBean;
import jiangsu.tbkt.student.bean.newBean.EngWordDataResult;
import jiangsu.tbkt.student.english.bean.EngChapterDialogRulesResult;
import jiangsu.tbkt.student.english.bean.EngDialogResultBean;
import jiangsu.tbkt.student.english.bean.EngReciteResultBean;
import jiangsu.tbkt.student.english.bean.EngRepeatResultBean;
import jiangsu.tbkt.student.english.bean.EngWriteResultBean;

import org.json.JSONException;

public class ServerRequest {

    public interface Callback {
        void onSuccess(Object object);

        /**
         * Declared to throw JSONException so handlers may parse the failure text; anything thrown
         * here propagates out of post's FailCallback to ConnectionServer.
         */
        void onFail(String result) throws JSONException;
    }

    public static void getEngWordData(Context context, String url, String json, Callback callback, boolean isShowProgress, boolean isShowToast) {
        post(context, url, json, callback, isShowProgress, isShowToast, EngWordDataResult.class);
    }

    public static void getEngChapterData(Context context, String url, String json, Callback callback, boolean isShowProgress, boolean isShowToast) {
        post(context, url, json, callback, isShowProgress, isShowToast, EngChapterDetailResult2.class);
    }

    public static void getEngChapterDialogRoles(Context context, String url, String json, Callback callback, boolean isShowProgress, boolean isShowToast) {
        post(context, url, json, callback, isShowProgress, isShowToast, EngChapterDialogRulesResult.class);
    }

    public static void getWordReadResult(Context context, String url, String json, Callback callback, boolean isShowProgress, boolean isShowToast) {
        post(context, url, json, callback, isShowProgress, isShowToast, EngReadResultBean.class);
    }

    /**
     * Write, repeat, recite and dialog results all subclass EngReadResultBean, so each parses into
     * the same data list of text and score items.
     */
    public static void getWordWriteResult(Context context, String url, String json, Callback callback, boolean isShowProgress, boolean isShowToast) {
        post(context, url, json, callback, isShowProgress, isShowToast, EngWriteResultBean.class);
    }

    public static void getWordRepeatResult(Context context, String url, String json, Callback callback, boolean isShowProgress, boolean isShowToast) {
        post(context, url, json, callback, isShowProgress, isShowToast, EngRepeatResultBean.class);
    }

    public static void getReciteResult(Context context, String url, String json, Callback callback, boolean isShowProgress, boolean isShowToast) {
        post(context, url, json, callback, isShowProgress, isShowToast, EngReciteResultBean.class);
    }

    public static void getDialogResult(Context context, String url, String json, Callback callback, boolean isShowProgress, boolean isShowToast) {
        post(context, url, json, callback, isShowProgress, isShowToast, EngDialogResultBean.class);
    }

    // POST请求，并把返回的json解析成对应的bean
    private static void post(Context context, String url, String json, final Callback callback, boolean isShowProgress, boolean isShowToast, final Class<?> beanClass) {
        ConnectionServer.postRequest(context, url, json, new ConnectionServer.SuccessCallback() {
            @Override
            public void onResult(String result) {
                // A new Gson per reply maps JSON keys onto fields by name, or by @SerializedName
                // where given. A malformed reply throws JsonSyntaxException inside this callback
                // instead of reaching onFail. An empty reply yields null.
                callback.onSuccess(new Gson().fromJson(result, beanClass));
            }
        }, new ConnectionServer.FailCallback() {
            @Override
            public void onFail(String reason) throws JSONException {
                callback.onFail(reason);
            }
        }, isShowProgress, isShowToast);
    }
}

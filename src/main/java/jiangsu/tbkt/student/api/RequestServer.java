/*
 * Forwards requests to ConnectToServer and hands its ResultBean replies to a simple
 * success-or-fail callback. Crash log uploads take the same path unchanged.
 */
package jiangsu.tbkt.student.api;

import android.content.Context;

import jiangsu.tbkt.student.bean.ResultBean;

public class RequestServer {

    public interface Callback {
        void onSuccess(Object object);

        void onFail(Object object);
    }

    /**
     * The three flags pass straight through to ConnectToServer; the callback receives the
     * ResultBean itself, typed as Object.
     */
    public static void getResultBean(Context context, String url, String json, final Callback callback, boolean isShowProgress, boolean isShowToast, boolean isPost) {
        ConnectToServer.connectionServer(context, url, json, new ConnectToServer.ConnCallBack() {
            @Override
            public void onSuccessBack(ResultBean resultBean) {
                callback.onSuccess(resultBean);
            }

            @Override
            public void onFailBack(ResultBean resultBean) {
                callback.onFail(resultBean);
            }
        }, isShowProgress, isShowToast, isPost);
    }

    // 上传错误日志
    public static void crashUpload(Context context, String url, String json, Callback callback, boolean isShowProgress, boolean isShowToast, boolean isPost) {
        // Only delegates, so crash uploads behave like any other request.
        getResultBean(context, url, json, callback, isShowProgress, isShowToast, isPost);
    }
}

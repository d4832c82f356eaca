/*
 * Runs the app's HTTP requests to the server on a background thread and reports each outcome on
 * the handler's thread through a ConnCallBack. connectionServer checks connectivity and
 * permission, offering a retry popup when either fails. Otherwise it shows an optional progress
 * dialog and calls http_get or http_post; both prefix BASE_URL, send the stored session as a
 * cookie and store any new tbkt_token from the reply. The result goes to the static handler, which
 * parses it into a ResultBean, updates school_type and picks success, failure, logout or a toast.
 * Static fields carry each request's context, callback, toast flag and dialog into the handler, so
 * they must be set before a request runs.
 */
package jiangsu.tbkt.student.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Map;

import jiangsu.tbkt.student.R;
import jiangsu.tbkt.student.activity.WebActivity;
import jiangsu.tbkt.student.application.PreferencesManager;
import jiangsu.tbkt.student.bean.ResultBean;
import jiangsu.tbkt.student.object.ResultBeanObject;
import jiangsu.tbkt.student.utils.CustomProgressDialog;
import jiangsu.tbkt.student.utils.NetworkStatueUtil;
import jiangsu.tbkt.student.utils.PermUtils;
import jiangsu.tbkt.student.utils.Tools;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectToServer {

    /**
     * Read once, when the class loads, from the stored "api" preference, so changing that
     * preference later does not move requests until this field is reassigned.
     */
    public static String BASE_URL = PreferencesManager.getInstance().getString("api", "https://api.school.example");

    /**
     * The handler reports a reply through these. Each request sets them back to its own values
     * just before its reply is handled, so overlapping requests keep their own callback, context,
     * toast flag and dialog.
     */
    private static ConnCallBack mConnCallBack;
    private static boolean mIsShowToast;
    private static Context mContext;
    public static CustomProgressDialog mProgressDialog = null;

    /**
     * Both methods are called on the handler's thread; onFailBack may get a ResultBean whose
     * message is unset, as in the missing-permission case.
     */
    public interface ConnCallBack {
        void onSuccessBack(ResultBean resultBean);

        void onFailBack(ResultBean resultBean);
    }

    /**
     * Builds a new client for each request and registers HTTPS on port 443 with the socket factory
     * below. It reads the asset through mContext, so mContext must already be set, as
     * connectionServer does before starting its thread; any exception is printed and null is
     * returned.
     */
    public static HttpClient getHttpClient() {
        HttpClient mHttpClient = null;
        try {
            InputStream ins = mContext.getAssets().open(
                    "tbkt_20180408.cer");// 下载的证书放到项目中的assets目录中
            CertificateFactory cerFactory = CertificateFactory
                    .getInstance("X.509");
            cerFactory.generateCertificate(ins);
            // 使用系统默认的信任库
            SSLSocketFactory sf = new SSLSocketFactory((KeyStore) null);
            Scheme sch = new Scheme("https", sf, 443);

            mHttpClient = new DefaultHttpClient();
            mHttpClient.getConnectionManager().getSchemeRegistry()
                    .register(sch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mHttpClient;
    }

    private static HttpGet getHttpGet(String url) throws URISyntaxException {
        HttpGet get = new HttpGet();
        URI uri = new URI(url);
        get.setURI(uri);
        return get;
    }

    private static HttpPost getHttpPost(String url) throws URISyntaxException {
        HttpPost httpPost = new HttpPost();
        URI uri = new URI(url);
        httpPost.setURI(uri);
        return httpPost;
    }

    /**
     * Appends every entry as name=value using String.valueOf, without encoding, in the map's
     * iteration order. For "/a" and {x=1, y=2} it builds "/a?&x=1&y=2" and the replace gives
     * "/a?x=1&y=2"; for "/a?k=v" it gives "/a?k=v&x=1&y=2". A null map returns the URL unchanged,
     * and an empty map leaves a trailing '?'.
     */
    public static String _MakeURL(String p_url, Map<String, Object> params) {
        if (params != null) {
            StringBuilder url = new StringBuilder(p_url);
            if (url.indexOf("?") < 0)
                url.append('?');

            for (String name : params.keySet()) {
                url.append('&');
                url.append(name);
                url.append('=');
                url.append(String.valueOf(params.get(name)));
            }
            // Removes the '&' placed after the '?' by the first entry, which is only there when
            // the loop added anything.
            p_url = url.toString().replace("?&", "?");
        }
        return p_url;
    }

    /**
     * The params object is cast to a Map, so a GET must pass a Map or null. It returns the body on
     * status 200 and null otherwise, after queuing message 10003.
     */
    public static String http_get(String url, Object object)
            throws IOException, URISyntaxException {
        String get_url = BASE_URL + url;
        Map<String, Object> params = (Map<String, Object>) object;
        HttpClient httpClient = getHttpClient();
        HttpGet get = getHttpGet(_MakeURL(get_url, params));
        // An empty stored session still sends the cookie, as "tbkt_token=" with no value.
        String sessionid = PreferencesManager.getInstance().getString("sessionid", "");
        get.addHeader("Cookie", "tbkt_token=" + sessionid);
        HttpResponse httpResponse = httpClient.execute(get);
        Header[] headers = httpResponse.getHeaders("Set-Cookie");
        if (headers.length != 0) {
            // Only the first Set-Cookie header is checked. Its string form includes the header
            // name, so the value is taken between the first '=' and the first ';' (or the end):
            // "Set-Cookie: tbkt_token=abc; Path=/" stores "abc".
            String session = headers[0].toString();
            Log.e("syw", "session received");
            if (session.contains("tbkt_token=")){
                int start = session.indexOf("=");
                int end = session.indexOf(";");
                if (end < 0) end = session.length();
                String sessionidSplit = session.substring(start+1,end);
                Log.e("syw", "sessionidSplit stored");
                PreferencesManager.getInstance().putString("sessionid", sessionidSplit);
            }
        }
        String responseBody = null;
        // A non-200 reply only queues a toast here; the null returned then reaches the handler as
        // a 10000 message and takes its "connection failed" path.
        if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            Message msg = handler.obtainMessage(10003,
                    "连接服务器失败~，错误码：" + httpResponse);
            handler.sendMessage(msg);
        } else {
            responseBody = EntityUtils.toString(httpResponse.getEntity());
            httpClient.getConnectionManager().shutdown();
        }
        return responseBody;
    }

    /**
     * The request body is object.toString(), or an empty string for null, sent as UTF-8; the
     * status and cookie handling match http_get.
     */
    public static String http_post(String url, Object object)
            throws IOException, URISyntaxException {
        String post_url = BASE_URL + url;

        String jsonParams = "";
        if (object != null)
            jsonParams = object.toString();
        HttpClient httpClient = getHttpClient();
        HttpPost post = getHttpPost(post_url);
        String sessionid = PreferencesManager.getInstance().getString("sessionid", "");
        post.addHeader("Cookie", "tbkt_token=" +sessionid);
        post.setEntity(new StringEntity(jsonParams, HTTP.UTF_8));
        HttpResponse httpResponse = httpClient.execute(post);
        Header[] headers = httpResponse.getHeaders("Set-Cookie");
        if (headers.length != 0) {
            String session = headers[0].toString();
            Log.e("syw", "session received");
            if (session.contains("tbkt_token=")){
                int start = session.indexOf("=");
                int end = session.indexOf(";");
                if (end < 0) end = session.length();
                String sessionidSplit = session.substring(start+1,end);
                Log.e("syw", "sessionidSplit stored");
                PreferencesManager.getInstance().putString("sessionid", sessionidSplit);
            }
        }
        String responseBody = null;
        if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            Message msg = handler.obtainMessage(10003,
                    "连接服务器失败~，错误码：" + httpResponse);
            handler.sendMessage(msg);
        } else {
            // Strips every control character from the body, newlines and tabs included, before it
            // is parsed as JSON.
            responseBody = EntityUtils.toString(httpResponse.getEntity()).replaceAll("\\p{Cntrl}", "");
            // 释放所有的连接对象
            httpClient.getConnectionManager().shutdown();
        }
        return responseBody;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, and
     * FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing instance of the target.
     */
    private static void jumpPage(Context mContext, Class<?> clazz) {
        Intent intent = new Intent();
        intent.setClass(mContext, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Stores the new dialog in mProgressDialog, where connectionServer takes it over. Cancelling
     * it casts the context to Activity and finishes it, so a shown dialog needs an Activity
     * context.
     */
    private static void showProgressDialog(final Context context, String msg, boolean isShowProgress) {
        if (isShowProgress) {
            mProgressDialog = new CustomProgressDialog(context, R.style.dialog);
            mProgressDialog.setText("正在加载");
            mProgressDialog.show();
            mProgressDialog.setCancelable(true);
            mProgressDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            ((Activity) context).finish();
                        }
                    });
        }
    }

    /**
     * Clears the field as well, so a second call is a no-op.
     */
    private static void dismissProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Shows nothing when the flag is false or the message is null or empty.
     */
    private static void showToastMsg(Context mContext, String msg, boolean isShowToast) {
        if (isShowToast && !TextUtils.isEmpty(msg)) {
            Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Returns at once; the callback runs later on the handler's thread. When the device is offline
     * or lacks permission, it fails immediately and the popup's confirm button repeats this call
     * with the same arguments.
     */
    public static void connectionServer(final Context context, final String url, final Object jsonParams, final ConnCallBack connCallBack, final boolean isShowProgress, final boolean isShowToast, final boolean isPost) {

        if (!NetworkStatueUtil.isConnectInternet(context)) {

            showPopWindow(context, url, jsonParams, connCallBack, isShowProgress, isShowToast, isPost);

            ResultBean resultBean = new ResultBean();
            resultBean.setMessage("网络不可用，请检查网络设置");
            if (connCallBack != null)
                connCallBack.onFailBack(resultBean);
            return;
        }
        // This failure passes a ResultBean with no message.
        if (!PermUtils.checkInternetPermission(context)) {

            showPopWindow(context, url, jsonParams, connCallBack, isShowProgress, isShowToast, isPost);

            ResultBean resultBean = new ResultBean();
            if (connCallBack != null)
                connCallBack.onFailBack(resultBean);
            return;
        }
        // The 10003 toast of a non-200 reply reads mContext; the reply itself sets these again.
        mContext = context;
        mIsShowToast = isShowToast;
        mConnCallBack = connCallBack;

        showProgressDialog(context, null, isShowProgress);
        // This request's own dialog: only its own reply dismisses it.
        final CustomProgressDialog progressDialog = mProgressDialog;
        // Clearing the shared field keeps another request's dismissProgressDialog from closing
        // this dialog before the reply puts it back.
        mProgressDialog = null;

        // A fresh thread runs for each request; every path through run ends in exactly one reply,
        // either 10000 or 10001.
        new Thread(new Runnable() {
            // Hands msg to the handler with this request's values, whatever requests began since.
            private void reply(final Message msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mContext = context;
                        mIsShowToast = isShowToast;
                        mConnCallBack = connCallBack;
                        mProgressDialog = progressDialog;
                        handler.handleMessage(msg);
                    }
                });
            }

            @Override
            public void run() {
                try {
                    String result;
                    if (isPost)
                        result = http_post(url, jsonParams);
                    else
                        result = http_get(url, jsonParams);
                    // The result may be null after a non-200 status; the handler treats that as
                    // failure.
                    Message msg = handler.obtainMessage(10000, result);
                    reply(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    StringBuilder sb = new StringBuilder();
                    sb.append("post:\n");
                    sb.append("url:" + url);
                    sb.append("\nparams:" + jsonParams);
                    sb.append("\nsessionid:" + PreferencesManager.getInstance().getString("sessionid", ""));
                    sb.append("\nthrowable:" + Tools.getCrashInfoToString(e));
                    Log.e("syw", "e.getMessage():" + e.getMessage());
                    reply(handler.obtainMessage(10001));
                }
            }
        }).start();

    }


    /**
     * Created without a Looper, so it posts to the thread that first loads this class. Message
     * codes: 10000 carries the response body (null after a non-200 reply, which then fails like
     * 10001), 10001 means the request threw, and 10003 means a non-200 status (its toast only).
     */
    private static Handler handler = new Handler() {

        // Each case calls dismissProgressDialog first, so the dialog of the request whose values
        // were last set closes before any callback runs.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10000:
                    dismissProgressDialog();
                    if (msg.obj != null) {
                        String result = msg.obj.toString();
                        //从result中获取school_type
                        configClass(result);
                        ResultBean resultBean;
                        try {
                            resultBean = ResultBeanObject.getResultBean(result);
                            // The "response" field is compared case-insensitively; a null response
                            // would throw here rather than reach the catch below.
                            if (resultBean.getResponse().equalsIgnoreCase("ok")) {
                                if (mConnCallBack != null)
                                    mConnCallBack.onSuccessBack(resultBean);
                            } else {
                                // A "no_user" error clears the stored user id, existence flag and
                                // session, then opens WebActivity; the fail callback is not called
                                // in this case.
                                if (resultBean.getError().equals("no_user")) {
                                    PreferencesManager.getInstance().putString("user_id", "0");
                                    PreferencesManager.getInstance().putString("isExist", "0");
                                    PreferencesManager.getInstance().putString("sessionid", "");
                                    if (mContext != null) {
                                        jumpPage(mContext, WebActivity.class);
                                    }
                                } else {
                                    if (mConnCallBack != null)
                                        mConnCallBack.onFailBack(resultBean);
                                }
                            }
                            // The server message is toasted after success or failure alike, when
                            // toasts are on, except one containing the wrong-account-or-password
                            // text.
                            if (mContext != null) {
                                if (!resultBean.getMessage().contains("账号或密码错误")) {
                                    showToastMsg(mContext, resultBean.getMessage(), mIsShowToast);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error always toasts, whatever the request's toast flag.
                            showToastMsg(mContext, "数据解析异常", true);
                            resultBean = new ResultBean();
                            resultBean.setMessage("数据解析异常");
                            if (mConnCallBack != null)
                                mConnCallBack.onFailBack(resultBean);
                        }

                    } else if (mConnCallBack != null) {
                        ResultBean resultBean = new ResultBean();
                        resultBean.setMessage("连接服务器失败");
                        mConnCallBack.onFailBack(resultBean);
                    }
                    break;
                case 10001:
                    dismissProgressDialog();
                    // Failure is reported only when a context is set; a request started with a
                    // null context gets no callback for a thrown request.
                    if (mContext != null) {
                        showToastMsg(mContext, "连接服务器失败~", true);
                        ResultBean resultBean = new ResultBean();
                        resultBean.setMessage("连接服务器失败~");
                        if (mConnCallBack != null)
                            mConnCallBack.onFailBack(resultBean);
                    }
                    break;
                // Only shows a toast; the callback for this request comes with the following 10000
                // message.
                case 10003:
                    dismissProgressDialog();
                    if (msg.obj != null) {
                        if (mContext != null)
                            showToastMsg(mContext, "连接服务器失败", true);
                    }
                    break;
                default:
                    dismissProgressDialog();
                    break;
            }
        }
    };

    /**
     * Reads extra.school_type from the reply JSON and stores it unless it is "0" or already
     * stored. A missing field, missing "extra" or invalid JSON throws and is ignored, so replies
     * without it leave the stored value alone.
     */
    public static void configClass(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json).getJSONObject("extra");
            String school_type = jsonObject.getString("school_type");
            if (!school_type.equals("0") && !school_type.equals(PreferencesManager.getInstance().getString("school_type", ""))) {
                PreferencesManager.getInstance().putString("school_type", school_type);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each call shows a new full-screen, focusable popup over the given context, anchored to its
     * own inflated view. Confirming dismisses it and runs connectionServer again, which shows
     * another popup if the device is still offline.
     */
    private static void showPopWindow(final Context context, final String url, final Object jsonParams, final ConnCallBack connCallBack, final boolean isShowProgress, final boolean isShowToast, final boolean isPost) {


        View convertview = View.inflate(context, R.layout.pop_logerror, null);
        TextView tv_tip = (TextView)convertview.findViewById(R.id.tv_tip);
        tv_tip.setText("网络不可用，请检查网络设置");
        // The last argument makes the popup focusable, so it takes touches and key events while
        // shown.
        final PopupWindow checkOutWindow = new PopupWindow(convertview, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        checkOutWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        checkOutWindow.showAtLocation(tv_tip, Gravity.CENTER, 0, 0);
        checkOutWindow.setAnimationStyle(R.style.popwindow_anim_style);
        checkOutWindow.update();
        convertview.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("syw", "被点击");
                checkOutWindow.dismiss();
                connectionServer(context, url, jsonParams, connCallBack, isShowProgress, isShowToast, isPost);
            }
        });
    }

}

/*
 * Exercises the app's two HTTP clients, ConnectToServer and ConnectionServer, against a mock web
 * server under Robolectric. The tests check the request each client sends and what the caller, the
 * stored preferences and the toasts see afterwards. Every callback result is appended as text to
 * the shared answers list, and answer() takes the entries off in arrival order, so each test reads
 * one answer per request it makes. open() runs before each test: it starts a bare activity and
 * stores the token, user id and exist flag that the cookie and logout checks rely on. Replies are
 * queued before each call because the server hands them out in order.
 */
package jiangsu.tbkt.student;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.NetworkInfo;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jiangsu.tbkt.student.activity.WebActivity;
import jiangsu.tbkt.student.api.ConnectToServer;
import jiangsu.tbkt.student.api.ConnectionServer;
import jiangsu.tbkt.student.bean.ResultBean;
import jiangsu.tbkt.student.wxapi.WXEntryActivity;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two HTTP client classes as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientsTest extends AppTestBase {
    private Activity activity;
    /**
     * Callback results in arrival order. Tests consume entries from the front, so an entry left
     * unread would shift every later comparison.
     */
    private final List<String> answers = new ArrayList<String>();
    /**
     * Tags the raw result with ok or fail so that successes and failures from ConnectionServer can
     * share the one list.
     */
    private final ConnectionServer.SuccessCallback ok = result -> answers.add("ok " + result);
    private final ConnectionServer.FailCallback fail = reason -> answers.add("fail " + reason);

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stored token tok is what the tests expect in the tbkt_token cookie. user_id and
        // isExist start non-zero so that loggedOut() can see them reset to 0.
        prefs().edit().putString("sessionid", "tok").putString("user_id", "7").putString("isExist", "1").commit();
    }

    /**
     * Records only the bean's message, so the ConnectToServer tests compare messages rather than
     * raw bodies.
     */
    private ConnectToServer.ConnCallBack callBack() {
        return new ConnectToServer.ConnCallBack() {
            public void onSuccessBack(ResultBean bean) {
                answers.add("ok " + bean.getMessage());
            }

            public void onFailBack(ResultBean bean) {
                answers.add("fail " + bean.getMessage());
            }
        };
    }

    /**
     * Waits until some answer has arrived, then removes and returns the oldest one, so requests
     * made one after another are read back in the same order.
     */
    private String answer() throws Exception {
        waitFor(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    /**
     * Queues one response with the given status, which the next request the server receives will
     * get.
     */
    private void reply(int code, String body) {
        server.enqueue(json(body).setResponseCode(code));
    }

    /**
     * Used for toasts that appear only after the network call returns, so it waits instead of
     * reading the toast at once.
     */
    private void toastIs(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String school() {
        return prefs().getString("school_type", "");
    }

    /** "no_user": login cleared and the launcher opened. */
    private void loggedOut() throws Exception {
        // The session id is checked first because it is cleared asynchronously. Once it is empty,
        // user_id and isExist must both read 0 and WebActivity must be the next screen started.
        waitFor(() -> "".equals(prefs().getString("sessionid", null)));
        assertEquals("0 0", prefs().getString("user_id", "") + " " + prefs().getString("isExist", ""));
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectToServerGetsWithParamsAndPostsWithTheTokenCookie() throws Exception {
        // The reply sets a fresh tbkt_token cookie. The test expects the client to store new as
        // the session id, to take school_type 2 from extra and to toast the message 好.
        server.enqueue(json("{\"response\":\"ok\",\"message\":\"好\",\"extra\":{\"school_type\":\"2\"}}")
                .addHeader("Set-Cookie", "tbkt_token=new; Path=/"));
        // A LinkedHashMap keeps insertion order, so the query string is predictably a=1&b=x.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("a", 1);
        params.put("b", "x");
        ConnectToServer.connectionServer(activity, "/list", params, callBack(), false, true, false);
        RecordedRequest get = take();
        assertEquals("GET /list?a=1&b=x tbkt_token=tok", get.getMethod() + " " + get.getPath() + " " + get.getHeader("Cookie"));
        assertEquals("ok 好", answer());
        assertEquals("new 2 好", prefs().getString("sessionid", "") + " " + school() + " " + ShadowToast.getTextOfLatestToast());

        // A failure reply carrying school_type 0. Afterwards school_type must still be 2 and the
        // toast count still 1, so this flag set applies neither extra nor a toast on failure.
        reply(200, "{\"response\":\"fail\",\"message\":\"不行\",\"extra\":{\"school_type\":\"0\"}}");
        ConnectToServer.connectionServer(activity, "/save", "{\"k\":1}", callBack(), false, false, true);
        RecordedRequest post = take();
        // The cookie now carries new, the token stored from the previous response.
        assertEquals("POST /save tbkt_token=new {\"k\":1}", post.getMethod() + " " + post.getPath() + " " + post.getHeader("Cookie") + " " + post.getBody().readUtf8());
        assertEquals("fail 不行", answer());
        assertEquals("2", school());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void connectToServerFailures() throws Exception {
        // The no_user error must trigger the full logout even though the call also reports a
        // failure.
        reply(200, "{\"response\":\"fail\",\"error\":\"no_user\"}");
        ConnectToServer.connectionServer(activity, "/a", null, callBack(), false, true, true);
        loggedOut();
        // A non-JSON body is reported to the caller and toasted as 数据解析异常.
        reply(200, "<html>");
        ConnectToServer.connectionServer(activity, "/a", null, callBack(), false, false, true);
        assertEquals("fail 数据解析异常", answer());
        assertEquals("数据解析异常", ShadowToast.getTextOfLatestToast());
        // An HTTP 500 is toasted as 连接服务器失败 and reported with the same text.
        reply(500, "");
        ConnectToServer.connectionServer(activity, "/a", null, callBack(), false, false, true);
        toastIs("连接服务器失败");
        assertEquals("fail 连接服务器失败", answer());
        // With the server gone the connection itself fails. The message then ends in ~, which sets
        // it apart from the HTTP-status failure above.
        server.shutdown();
        ConnectToServer.connectionServer(activity, "/a", null, callBack(), false, false, true);
        assertEquals("fail 连接服务器失败~", answer());
        // Each request produced exactly one answer; nothing extra was queued.
        assertTrue(answers.isEmpty());
    }

    @Test
    public void connectToServerOfflineShowsThePopupWhoseConfirmRetries() throws Exception {
        // The current network info is kept so that it can be restored before the retry.
        NetworkInfo online = net().getActiveNetworkInfo();
        shadowOf(net()).setActiveNetworkInfo(null);
        ConnectToServer.connectionServer(activity, "/again", null, callBack(), false, false, true);
        // The offline answer is already there when the call returns, so it is removed directly
        // instead of through answer().
        assertEquals("fail 网络不可用，请检查网络设置", answers.remove(0));
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        shadowOf(net()).setActiveNetworkInfo(online);
        reply(200, "{\"response\":\"ok\"}");
        // With the network back, the popup's confirm button resends the same request to /again.
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
        assertEquals("/again", take().getPath());
        // The reply has no message field, so the success text is ok followed by an empty message.
        assertEquals("ok ", answer());
    }

    @Test
    public void connectionServerPostsAndGetsUnderApiyy() throws Exception {
        String body = "{\"response\":\"ok\",\"extra\":{\"school_type\":\"3\"}}";
        // Two Set-Cookie headers. The later GET must send them joined as a=1; b=2, in a Cookie
        // header of its own beside the tbkt_token one.
        server.enqueue(json(body).addHeader("Set-Cookie", "a=1; Path=/").addHeader("Set-Cookie", "b=2"));
        // The path is given without a leading slash and arrives as /zy/get_words.
        ConnectionServer.postRequest(activity, "zy/get_words", "{\"cid\":1}", ok, fail, false, true);
        RecordedRequest post = take();
        assertEquals("POST /zy/get_words tbkt_token=tok {\"cid\":1}", post.getMethod() + " " + post.getPath() + " " + post.getHeader("Cookie") + " " + post.getBody().readUtf8());
        // ConnectionServer hands the success callback the whole response body, not just a message.
        assertEquals("ok " + body, answer());
        // On success, school_type from extra is stored.
        assertEquals("3", school());
        reply(200, "{\"response\":\"ok\"}");
        ConnectionServer.getRequest(activity, "s/info", ok, fail, false, true);
        RecordedRequest get = take();
        assertEquals("GET /s/info", get.getMethod() + " " + get.getPath());
        assertEquals("[a=1; b=2, tbkt_token=tok]", get.getHeaders().values("Cookie").toString());
        assertEquals("ok {\"response\":\"ok\"}", answer());
    }

    /**
     * Consumes the recorded request so that later take() calls see only newer requests, then
     * returns this call's answer.
     */
    private String post(String body, boolean showToast) throws Exception {
        reply(200, body);
        ConnectionServer.postRequest(activity, "p", "{}", ok, fail, false, showToast);
        take();
        return answer();
    }

    @Test
    public void connectionServerFailAnswersAndToastRules() throws Exception {
        String wrong = "{\"response\":\"fail\",\"message\":\"错了\"}";
        // The fail callback receives the raw body, while the toast shows only its message.
        assertEquals("fail " + wrong, post(wrong, true));
        assertEquals("错了", ShadowToast.getTextOfLatestToast());
        // These two messages, and any failure sent with showToast false, show no toast; the count
        // stays at the single toast from 错了.
        post("{\"response\":\"fail\",\"message\":\"账户或密码错误\"}", true);
        post("{\"response\":\"fail\",\"message\":\"初中用户请用初中版\"}", true);
        post("{\"response\":\"fail\",\"message\":\"安静\"}", false);
        assertEquals(1, ShadowToast.shownToastCount());
        post("{\"response\":\"fail\",\"error\":\"no_user\"}", true);
        loggedOut();
        reply(200, "<html>");
        // A non-JSON body is toasted as 数据解析错误, worded differently from ConnectToServer's 数据解析异常.
        ConnectionServer.postRequest(activity, "p", "{}", ok, fail, false, true);
        toastIs("数据解析错误");
        reply(500, "");
        // An HTTP 500 reaches the fail callback as ==null for both GET and POST.
        ConnectionServer.getRequest(activity, "g", ok, fail, false, true);
        assertEquals("fail ==null", answer());
        reply(500, "");
        ConnectionServer.postRequest(activity, "p", "{}", ok, fail, false, true);
        assertEquals("fail ==null", answer());
    }

    /** Requests in flight at once: each reply reaches its own caller and closes its own dialog. */
    @Test
    public void overlappingRequestsEachGetTheirOwnAnswerAndDialog() throws Exception {
        // Each reply echoes its request path, so every answer can be matched to its request
        // whatever order they finish in.
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                return json("{\"response\":\"ok\",\"message\":\"" + request.getPath() + "\"}");
            }
        });
        // Four requests are in flight at once, two per client, each asking for a loading dialog.
        for (String path : new String[]{"/a", "/b"}) {
            ConnectToServer.connectionServer(activity, path, null, new ConnectToServer.ConnCallBack() {
                public void onSuccessBack(ResultBean bean) {
                    answers.add(path + " " + bean.getMessage());
                }

                public void onFailBack(ResultBean bean) {
                }
            }, true, false, false);
            ConnectionServer.postRequest(activity, "c", "{}", ok, fail, true, false);
        }
        waitFor(() -> answers.size() == 4);
        // Completion order is not fixed, so the answers are sorted before comparing.
        Collections.sort(answers);
        String c = "ok {\"response\":\"ok\",\"message\":\"/c\"}";
        assertEquals("[/a /a, /b /b, " + c + ", " + c + "]", answers.toString());
        // One dialog was shown per request, and none is still loading once all four have answered.
        assertEquals(4, ShadowDialog.getShownDialogs().size());
        assertFalse(loading());
    }

    @Test
    public void connectionServerOfflineAndRefused() throws Exception {
        NetworkInfo online = net().getActiveNetworkInfo();
        shadowOf(net()).setActiveNetworkInfo(null);
        // Offline, a GET answers at once with an empty reason and toasts 网络不可用 even though
        // showToast is false.
        ConnectionServer.getRequest(activity, "g", ok, fail, false, false);
        assertEquals("fail ", answers.remove(0));
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        // Offline, a POST with showToast true shows the retry popup instead and leaves the
        // callback unanswered.
        ConnectionServer.postRequest(activity, "p", "{}", ok, fail, false, true);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing() && answers.isEmpty());
        shadowOf(net()).setActiveNetworkInfo(online);
        reply(200, "{\"response\":\"ok\"}");
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
        assertEquals("/p", take().getPath());
        assertEquals("ok {\"response\":\"ok\"}", answer());

        // A refused connection is reported as io_exception for both methods, with the toast
        // 网络请求超时！.
        server.shutdown();
        ConnectionServer.postRequest(activity, "p", "{}", ok, fail, false, true);
        assertEquals("fail io_exception", answer());
        assertEquals("网络请求超时！", ShadowToast.getTextOfLatestToast());
        ConnectionServer.getRequest(activity, "g", ok, fail, false, true);
        assertEquals("fail io_exception", answer());
    }

    @Test
    public void weChatCallbackScreenIsRegisteredAndStarts() throws Exception {
        // The WeChat callback screen must be exported in the manifest and must start without
        // finishing itself.
        assertTrue(app().getPackageManager().getActivityInfo(new ComponentName(app(), WXEntryActivity.class), 0).exported);
        assertFalse(Robolectric.buildActivity(WXEntryActivity.class, new Intent(app(), WXEntryActivity.class)).setup().get().isFinishing());
    }
}

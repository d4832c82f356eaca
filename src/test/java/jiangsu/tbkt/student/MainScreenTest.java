/*
 * Drives MainActivity2, the main screen built around a web view, under Robolectric. It covers
 * start-up, push messages, back-key handling, payment links and the commands the page sends
 * through the bridge. A typical test starts the screen and imitates the web runtime finishing a
 * load with pageArrives(). It then sends a key, a bridge command or a static call, and checks the
 * last loaded URL, the stored preferences, the started intents, the toasts or the popups. Timed
 * behaviour is checked by advancing the main looper with idle(), so delays such as the two-second
 * fail page and the exit window are measured exactly rather than waited out.
 */
package jiangsu.tbkt.student;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import jiangsu.tbkt.student.activity.MainActivity2;
import jiangsu.tbkt.student.activity.MeActivity;
import jiangsu.tbkt.student.activity.WebActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** The main screen's own commands, the bridge called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    /**
     * Runs main-looper work due within the given seconds. idle(0) runs only what is already due,
     * which is how posted work such as the ys_back reload and ys_cleanhistory is flushed.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Pops the next started intent; it is null when nothing was started, as the payment test
     * relies on.
     */
    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** What the web runtime does when the page arrives: a history entry, then start and finish. */
    private static void pageArrives(MainActivity2 main) {
        // History first, then start, then finish, so that getUrl() and back navigation see the
        // page as loaded.
        WebView web = webView(main);
        shadowOf(web).pushEntryToHistory(lastUrl(main));
        shadowOf(web).getWebViewClient().onPageStarted(web, lastUrl(main), null);
        shadowOf(web).getWebViewClient().onPageFinished(web, lastUrl(main));
    }

    /** Robolectric's WebView provider neither lays the view out nor takes focus; View's own code does, as the runtime does on a device. */
    @ForType(View.class)
    interface ViewCode {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);

        @Direct
        boolean requestFocus(int direction, Rect previouslyFocusedRect);
    }

    /** A tap on the page focuses the web view. */
    private static void tap(View view) {
        // The view is given its measured size as its frame before focus is requested, so it has
        // bounds when focused.
        reflector(ViewCode.class, view).setFrame(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        reflector(ViewCode.class, view).requestFocus(View.FOCUS_DOWN, null);
    }

    /**
     * Only a key-down is dispatched; the screen's back handling reacts to it in these tests.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Fails unless the latest popup is showing, then returns its tip text.
     */
    private static String popupTip() {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return ((TextView) popup.getContentView().findViewById(R.id.tv_tip)).getText().toString();
    }

    @Test
    public void offlineStartShowsTheFailPageAfterTwoSecondsAndReloadLoadsAgain() {
        // The stored token is what the reload URL must carry as tbkt_token=tok.
        prefs().edit().putString("sessionid", "tok").commit();
        NetworkInfo online = net().getActiveNetworkInfo();
        shadowOf(net()).setActiveNetworkInfo(null);
        MainActivity2 main = startMain();
        View fail = main.findViewById(R.id.fail_layout);
        // One second in, the fail page is still hidden. It appears only after the second second,
        // and no URL has been loaded at all.
        idle(1);
        assertEquals(View.GONE, fail.getVisibility());
        idle(1);
        assertEquals(View.VISIBLE, fail.getVisibility());
        assertNull(lastUrl(main));
        back(main);
        shadowOf(net()).setActiveNetworkInfo(online);
        main.findViewById(R.id.reload_btn).performClick();
        // Reloading builds the home URL with the token, a numeric t value, platform=4 and
        // version=1.0.
        assertTrue(lastUrl(main), lastUrl(main).matches(base + "/\\?tbkt_token=tok&t=\\d+&platform=4&version=1\\.0"));
        // The arrival of a page hides the fail layout again.
        pageArrives(main);
        assertEquals(View.GONE, fail.getVisibility());
    }

    @Test
    public void pushMessageOpensItsListOnStartAndItsNewsOnANewIntent() {
        // A push payload of type 3 found at start opens /msg/infolist?type=3. The payload is then
        // emptied so it is not handled twice.
        prefs().edit().putString("sessionid", "tok").putString("getui", "{\"type\":\"3\"}").commit();
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 main = controller.get();
        assertTrue(lastUrl(main), lastUrl(main).matches(base + "/msg/infolist\\?type=3&t=\\d+&tbkt_token=tok"));
        assertEquals("", prefs().getString("getui", null));
        prefs().edit().putString("getui", "{\"type\":\"5\"}").commit();
        // A new intent reads a fresh payload. Type 5 goes to /info/news instead.
        controller.newIntent(new Intent(app(), MainActivity2.class));
        assertTrue(lastUrl(main), lastUrl(main).matches(base + "/info/news\\?type=5&t=\\d+&tbkt_token=tok"));
        assertEquals("", prefs().getString("getui", null));
    }

    @Test
    public void backKeyReloadsHomeOrExitsOnASecondPressWithinTwoSeconds() {
        prefs().edit().putString("sessionid", "tok").commit();
        MainActivity2 main = startMain();
        pageArrives(main);
        // With isHome true, back reloads the home URL and clears isHome instead of offering to
        // exit.
        main.isHome = true;
        back(main);
        assertTrue(lastUrl(main), lastUrl(main).matches(base + "/\\?tbkt_token=tok&t=\\d+&platform=4&version=1\\.0"));
        assertFalse(main.isHome);
        pageArrives(main);
        back(main);
        // Trace of the exit window: the press at 0 s toasts, and the press at 2 s does not exit.
        // The press at 3 s, one second after the previous press, finishes the screen.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        idle(2);
        back(main);
        assertFalse(main.isFinishing());
        idle(1);
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnADeeperPageLoadsThePreviousPageAndTheScreenStays() {
        MainActivity2 main = startMain();
        pageArrives(main);
        String home = lastUrl(main);
        // A second page is loaded and tapped so that the web view has focus and a history entry to
        // go back to.
        webView(main).loadUrl(base + "/task/1");
        pageArrives(main);
        tap(webView(main));
        back(main);
        // Back returns the web view to the home URL, without the exit toast and without finishing.
        assertEquals(home, webView(main).getUrl());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void ysEnableTakesTheBackKeyUntilYsAble() throws Exception {
        MainActivity2 main = startMain();
        pageArrives(main);
        // After ys_enable, two back presses neither toast nor finish. After ys_able, back offers
        // to exit again.
        bridge(main, "ys_enable");
        back(main);
        back(main);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        bridge(main, "ys_able");
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartAfterAnInstallOrUpdateClearsTheWebCacheALaterOneDoesNot() {
        // The first start clears the web cache and stores 1 under version. A second start finds
        // that value and leaves the cache alone.
        assertTrue(shadowOf(webView(startMain())).wasClearCacheCalled());
        assertEquals(1, prefs().getInt("version", 0));
        assertFalse(shadowOf(webView(startMain())).wasClearCacheCalled());
    }

    @Test
    public void bridgeStateCommands() throws Exception {
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 main = controller.get();
        pageArrives(main);
        // ys_settoken stores abc as the session id, which the URL loaded by ys_back then carries.
        bridge(main, "ys_settoken,abc");
        assertEquals("abc", prefs().getString("sessionid", ""));
        // After ys_begin, pausing the screen sends receive('1') to the page.
        bridge(main, "ys_begin");
        controller.pause();
        assertEquals("javascript:receive('1');", lastUrl(main));
        controller.resume();
        bridge(main, "ys_end");
        bridge(main, "ys_back");
        idle(0);
        // ys_back's reload is posted, hence idle(0). Its URL has the token, platform and version
        // but no t value.
        assertEquals(base + "/?tbkt_token=abc&platform=4&version=1.0", lastUrl(main));
        controller.pause().resume();
        // After ys_end, a pause no longer sends receive('1').
        assertNotEquals("javascript:receive('1');", lastUrl(main));
        bridge(main, "ys_cleanhistory");
        idle(0);
        // ys_cleanhistory is also posted and clears the web view's history once the looper runs.
        assertTrue(shadowOf(webView(main)).wasClearHistoryCalled());
        main.isHome = true;
        bridge(main, "ys_home");
        assertFalse(main.isHome);
    }

    @Test
    public void bridgeOpensMeTheLinkAndTheDialerAndTellsTheAndroidVersion() throws Exception {
        MainActivity2 main = startMain();
        // ys_me opens MeActivity, ys_hd views the given link and ys_call dials the given number.
        // ys_version answers with the device's Android release.
        bridge(main, "ys_me");
        assertEquals(MeActivity.class.getName(), started(main).getComponent().getClassName());
        bridge(main, "ys_hd,https://hd.example/a");
        Intent view = started(main);
        assertEquals(Intent.ACTION_VIEW + " https://hd.example/a", view.getAction() + " " + view.getDataString());
        bridge(main, "ys_call,12345");
        Intent dial = started(main);
        assertEquals(Intent.ACTION_DIAL + " tel:12345", dial.getAction() + " " + dial.getDataString());
        bridge(main, "ys_version");
        assertEquals("javascript:getVersionCode('" + Build.VERSION.RELEASE + "');", lastUrl(main));
    }

    @Test
    public void permissionQueryAnswersThePageOrShowsThePopup() throws Exception {
        MainActivity2 main = startMain();
        // Both permissions are granted at this point, so ys_per answers the page with
        // per_resfun().
        bridge(main, "ys_per,1");
        assertEquals("javascript:per_resfun();", lastUrl(main));
        // The load of about:blank makes the second per_resfun() a fresh load rather than the
        // previous URL.
        MainActivity2.loadFromMe("about:blank");
        bridge(main, "ys_per,2");
        assertEquals("javascript:per_resfun();", lastUrl(main));
        // With camera (1) and microphone (2) denied, ys_per shows a popup naming the missing
        // permission instead.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        bridge(main, "ys_per,1");
        assertEquals("相机权限未开启,请手动打开相机权限", popupTip());
        bridge(main, "ys_per,2");
        assertEquals("麦克风权限未开启,请手动打开麦克风权限", popupTip());
    }

    @Test
    public void audioPlaysPausesGoesOnAndStops() throws Exception {
        String song = base + "/a.mp3";
        // The media is registered as lasting 3000 ms and preparing with no delay, so playback
        // starts as soon as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity2 main = startMain();
        bridge(main, "ys_playaudio," + song);
        idle(0);
        // Once playback starts, the page is told the duration through playtime.
        assertEquals("javascript:playtime('3000');", lastUrl(main));
        bridge(main, "ys_playaudiopause");
        // While paused, five seconds pass without playfinish being sent.
        idle(5);
        assertEquals("javascript:playtime('3000');", lastUrl(main));
        bridge(main, "ys_playaudiogoon");
        // Resumed, the remaining three seconds reach the end and playfinish() is sent.
        idle(3);
        assertEquals("javascript:playfinish();", lastUrl(main));
        bridge(main, "ys_playaudio," + song);
        idle(0);
        bridge(main, "ys_playaudiostop");
        // After a stop, five seconds pass without playfinish.
        idle(5);
        assertEquals("javascript:playtime('3000');", lastUrl(main));
    }

    @Test
    public void pageErrorIsPostedOnlineAndKeptOffline() throws Exception {
        MainActivity2 main = startMain();
        // crashInfoH starts as old so that the test can see it emptied once the post has gone out.
        prefs().edit().putString("user_id", "7").putString("crashInfoH", "old").commit();
        server.enqueue(new MockResponse().setBody("{\"response\":\"ok\"}"));
        // The argument splits on | into type, module and error, and the posted JSON carries them
        // with the stored user id and version 1.0.
        bridge(main, "ys_errorinfo,1|math|boom");
        RecordedRequest request = take();
        assertEquals("POST /system/crash_log", request.getMethod() + " " + request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("7 math boom 1.0", body.get("userid") + " " + body.get("module") + " " + body.get("error") + " " + body.get("version"));
        assertTrue(body.has("platform") && body.has("type") && body.has("time"));
        waitFor(() -> "".equals(prefs().getString("crashInfoH", null)));

        // Offline, the error and its module are stored in preferences instead, and no second
        // request reaches the server.
        shadowOf(net()).setActiveNetworkInfo(null);
        bridge(main, "ys_errorinfo,1|english|lost");
        assertEquals("lost english", prefs().getString("crashInfoH", "") + " " + prefs().getString("module", ""));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void loadingPopupShowsAndHides() throws Exception {
        MainActivity2 main = startMain();
        // YS_LOAD_IN shows the loading popup and YS_LOAD_OUT hides that same popup.
        bridge(main, "YS_LOAD_IN");
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        bridge(main, "YS_LOAD_OUT");
        assertFalse(popup.isShowing());
    }

    @Test
    public void payLinksLeaveTheWebViewAlipayOnlyWhenAnAppCanOpenIt() {
        MainActivity2 main = startMain();
        WebView web = webView(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String alipay = "alipays://platformapi/startApp?appId=1";
        // With no app able to open it, an alipays link starts nothing.
        client.shouldOverrideUrlLoading(web, alipay);
        assertNull(started(main));
        ResolveInfo payApp = new ResolveInfo();
        payApp.activityInfo = new ActivityInfo();
        payApp.activityInfo.packageName = "pay.app";
        payApp.activityInfo.name = "pay.app.Main";
        // The registered intent has the scheme, host and path but no query, and that is enough for
        // the full link to be handed over.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), payApp);
        client.shouldOverrideUrlLoading(web, alipay);
        Intent pay = started(main);
        assertEquals(Intent.ACTION_VIEW + " " + alipay, pay.getAction() + " " + pay.getDataString());
        // A weixin link is handed over as a view intent; no app for it is registered beforehand.
        client.shouldOverrideUrlLoading(web, "weixin://wap/pay?id=2");
        Intent weixin = started(main);
        assertEquals(Intent.ACTION_VIEW + " weixin://wap/pay?id=2", weixin.getAction() + " " + weixin.getDataString());
    }

    @Test
    public void noUserClearsTheLoginAndOpensTheLauncherAsANewTask() throws Exception {
        prefs().edit().putString("user_id", "7").putString("sessionid", "tok").putString("tea_name", "王")
                .putBoolean("bindDevice", true).putString("sub_id", "2").commit();
        MainActivity2 main = startMain();
        bridge(main, "ys_nouser");
        // After ys_nouser, isExist and user_id read 0 and bindDevice reads false. The session id,
        // teacher name and sub id are empty.
        assertEquals("0 0 false|||", prefs().getString("isExist", "") + " " + prefs().getString("user_id", "") + " "
                + prefs().getBoolean("bindDevice", true) + "|" + prefs().getString("sessionid", "") + "|"
                + prefs().getString("tea_name", "") + "|" + prefs().getString("sub_id", ""));
        Intent next = started(main);
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // The launcher starts as a new task that clears the old one, and the main screen finishes.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(main.isFinishing());
    }

    @Test
    public void replyScreensLoadAUrlInAndReloadTheMainWebView() {
        MainActivity2 main = startMain();
        // These static calls reach the running screen: loadFromMe loads the URL in its web view
        // and loadFlush reloads it once.
        MainActivity2.loadFromMe(base + "/reply");
        assertEquals(base + "/reply", lastUrl(main));
        MainActivity2.loadFlush();
        assertEquals(1, shadowOf(webView(main)).getReloadInvocations());
    }
}

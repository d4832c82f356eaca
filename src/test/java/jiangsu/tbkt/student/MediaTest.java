/*
 * Drives the main screen through bridge commands for recording, scoring, permissions, video,
 * sharing, scanning and photos under Robolectric. It checks what reaches the mock server, the
 * page, toasts, popups and started screens. A fake microphone feeds a fixed byte array to the
 * recorder and counts what it has given in heard, which tests poll to know the recording has taken
 * everything. offline and retry take the active network away and bring it back, so a popup's
 * confirm can be tapped once the network is restored. Outside services are reached by calling
 * their listeners directly, read from private fields.
 */
package jiangsu.tbkt.student;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.chivox.AIEngine;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.locks.LockSupport;

import jiangsu.tbkt.student.activity.Crame.TakePhoteActivity;
import jiangsu.tbkt.student.activity.MainActivity2;
import jiangsu.tbkt.student.activity.VideoPortraitActivity;
import jiangsu.tbkt.student.shuxue.VideoAllScreenActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording, scoring and media from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends AppTestBase {
    /**
     * Bytes of the current sound handed to the recorder so far. It is written on the recording
     * thread and polled by waitFor on the test thread, hence volatile. JUnit builds a new
     * MediaTest for each test, so every test starts at 0.
     */
    private volatile int heard;
    /**
     * NetworkInfo saved by offline(true) and put back by offline(false). It is null until
     * offline(true) runs, so offline(false) on its own leaves the device with no active network.
     */
    private NetworkInfo online;

    @After
    public void quiet() {
        // Removes the source installed by mic so a later test's recorder does not read this test's
        // sound.
        ShadowAudioRecord.clearSource();
    }

    /** The microphone hears these bytes once, then waits. */
    private void mic(final byte[] sound) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Copies the next unread part. With a 10000-byte sound and 4096-byte reads that
                // gives 4096, 4096, 1808, then 0 from then on.
                int n = Math.min(size, sound.length - heard);
                System.arraycopy(sound, heard, data, offset, n);
                heard += n;
                // Once everything has been heard, each read sleeps 1 ms before returning 0, so a
                // reader looping on the source does not spin. parkNanos(0) returns at once.
                LockSupport.parkNanos(n == 0 ? 1000000 : 0);
                return n;
            }
        });
    }

    private void offline(boolean off) {
        // Saves the current network only when going offline, so the later restore has something to
        // put back.
        online = off ? net().getActiveNetworkInfo() : online;
        shadowOf(net()).setActiveNetworkInfo(off ? null : online);
    }

    private static PopupWindow popup() {
        // Asserts the latest popup is showing before handing it over, so a test fails here rather
        // than on a hidden popup's views.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static String tip() {
        return ((TextView) popup().getContentView().findViewById(R.id.tv_tip)).getText().toString();
    }

    /** Back online, the network popup's confirm is tapped. */
    private void retry() {
        // The popup is fetched, and checked to be showing, while still offline. The network comes
        // back before the click so the retried work finds it.
        PopupWindow popup = popup();
        offline(false);
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
    }

    private static void loads(MainActivity2 main, String url) throws Exception {
        waitFor(() -> url.equals(lastUrl(main)));
    }

    @Test
    public void recordingIsSlicedAndUploadedInOrder() throws Exception {
        // Stores a file_size of 4000 before the main screen starts. The expected slice count of 3
        // below goes with this value and the 10000 recorded bytes.
        prefs().edit().putInt("file_size", 4000).commit();
        byte[] sound = new byte[10000];
        // A fixed seed gives the same sound on every run, so the slices can be compared byte for
        // byte.
        new Random(1).nextBytes(sound);
        mic(sound);
        MainActivity2 main = startMain();
        enqueue("{}", "{}", "{\"url\":\"up/r.mp3\"}");
        bridge(main, "ys_startrecord");
        // Waits until the recorder has read the whole sound, so nothing is left unread when
        // recording pauses and stops.
        waitFor(() -> heard == sound.length);
        bridge(main, "ys_pauserecord");
        bridge(main, "ys_stoprecord");
        // The page receives the uploaded path with a leading slash that the reply's url field
        // lacks.
        loads(main, "javascript:reciveUpload('/up/r.mp3');");
        assertSlices(sound, 3);
    }

    @Test
    public void offlineStopShowsThePopupWhoseConfirmRetriesAndAFailedUploadTellsThePage() throws Exception {
        mic(new byte[100]);
        MainActivity2 main = startMain();
        bridge(main, "ys_startrecord");
        waitFor(() -> heard == 100);
        // Goes offline only after the recorder has taken all 100 bytes, so it is the stop that
        // meets the missing network.
        offline(true);
        bridge(main, "ys_stoprecord");
        retry();
        // Enqueued after the retry. MockWebServer's default queue dispatcher makes the request
        // wait for this response, which lets the request be recorded and then drops the
        // connection.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        assertEquals("/block_upload/", take().getPath());
        loads(main, "javascript:reciveUpload('error');");
    }

    @Test
    public void aSliceAnsweredWithoutJsonTellsThePageAndDeletesTheSlices() throws Exception {
        mic(new byte[100]);
        MainActivity2 main = startMain();
        // An HTML body where the slice reply is read as JSON.
        enqueue("<html>502</html>");
        bridge(main, "ys_startrecord");
        waitFor(() -> heard == 100);
        bridge(main, "ys_stoprecord");
        loads(main, "javascript:reciveUpload('error');");
        // The file /sdcard/1.mp3 must be gone after the failure.
        assertFalse(new File("/sdcard/1.mp3").exists());
    }

    @Test
    public void aScoreWithoutItsResultShowsTheScoringError() throws Exception {
        MainActivity2 main = startMain();
        // The private engine callback is taken from the screen and called directly with a 64-byte
        // zero id and a JSON reply that holds an audioUrl and nothing else.
        AIEngine.aiengine_callback engine = ReflectionHelpers.getField(main, "callback");
        byte[] reply = "{\"audioUrl\":\"a.wav\"}".getBytes();
        engine.run(new byte[64], AIEngine.AIENGINE_MESSAGE_TYPE_JSON, reply, reply.length);
        // Runs the work queued on the main looper so the toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("识别错误，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void convertScoresTheRecordedSamples() throws Exception {
        byte[] sound = new byte[16000];
        // Sets every odd byte of the first 8000. If samples are 16-bit little-endian these are
        // high bytes, giving 4000 samples of 0x1000 followed by 4000 samples of zero.
        for (int n = 1; n < 8000; n += 2) {
            sound[n] = 0x10; // loud in the first half, silent in the second
        }
        mic(sound);
        MainActivity2 main = startMain();
        // The text after the comma is the word to be scored.
        bridge(main, "ys_convert,你好");
        waitFor(() -> heard == sound.length);
        // Moves the main looper's clock 5 s forward so the delayed tasks of the conversion run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        loads(main, "javascript:reciveWord('50');");
    }

    @Test
    public void micOrCameraNotAllowedShowsThePopup() throws Exception {
        MainActivity2 main = startMain();
        // Both permissions are denied after the screen has started, so each command meets the
        // refusal at the moment it runs.
        shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        bridge(main, "ys_convert,你好");
        assertEquals("麦克风权限未开启,请手动打开麦克风权限", tip());
        bridge(main, "ys_startrecord");
        assertEquals("麦克风权限未开启,请手动打开麦克风权限", tip());
        bridge(main, "ys_scan");
        assertEquals("相机权限未开启,请手动打开相机权限", tip());
        // The popup for ys_photo appears only after the main looper runs its queued work, hence
        // the idle before the tip is read.
        bridge(main, "ys_photo,|9");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("相机权限未开启,请手动打开相机权限", tip());
        // None of the four commands started a scanner, camera or any other screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void videoPlaysFullScreenAndTellsThePageAtTheEnd() throws Exception {
        MainActivity2 main = startMain();
        Activity video = open(main, "ys_video,http://v.example/1.mp4", VideoAllScreenActivity.class);
        ShadowVideoView view = shadowOf((VideoView) video.findViewById(R.id.video_view));
        assertEquals("http://v.example/1.mp4", view.getVideoURIString());
        // Ends playback by calling the completion listener directly with a null player.
        view.getOnCompletionListener().onCompletion(null);
        assertEquals("javascript:ys_video_submit();", lastUrl(main));
        assertTrue(video.isFinishing());
    }

    @Test
    public void portraitPlaysTheVideo() throws Exception {
        Activity video = open(startMain(), "ys_portrait,http://v.example/2.mp4", VideoPortraitActivity.class);
        ShadowVideoView view = shadowOf((VideoView) video.findViewById(R.id.video_view));
        assertEquals("http://v.example/2.mp4", view.getVideoURIString());
        // START means play was called on the view.
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
    }

    @Test
    public void shareOffersTheLinkAndTellsThePageWhenShared() throws Exception {
        MainActivity2 main = startMain();
        // The command carries the link and the title split by '|'. The shared text puts the title
        // first, then a newline, then the link.
        bridge(main, "ys_share,http://s.example/1|好文章");
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity wraps the ACTION_SEND intent in its EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("好文章\nhttp://s.example/1", send.getStringExtra(Intent.EXTRA_TEXT));
        // the share service answers
        ((UMShareListener) ReflectionHelpers.getField(main, "umShareListener")).onResult(SHARE_MEDIA.WEIXIN);
        assertEquals("javascript:shareover();", lastUrl(main));
    }

    /** ys_scan, the scanner answering. */
    private static void scan(MainActivity2 main, String key, String value) throws Exception {
        bridge(main, "ys_scan");
        // The scan command must start CaptureActivity. Its result is then handed back with the
        // given extra, as a scanner reply would be.
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra(key, value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanOpensThePaperOrAQrSitePage() throws Exception {
        // The stored session id tok is appended as tbkt_token to each page opened below.
        prefs().edit().putString("sessionid", "tok").commit();
        MainActivity2 main = startMain();
        // An xcp_String extra opens the site root. The URL ends with a value after t= that the
        // test does not fix, so only its start is checked.
        scan(main, "xcp_String", "xcp");
        assertTrue(lastUrl(main).startsWith(base + "/?tbkt_token=tok&t="));
        // A URL on the test server that already has a query gets the token and the two fixed
        // parameters joined with '&'.
        scan(main, "result", base + "/p?id=3");
        assertEquals(base + "/p?id=3&tbkt_token=tok&platfrom_id=4&system_name=1", lastUrl(main));
        // The same host with an m. prefix is accepted too. With no query, the parameters start
        // with '?'.
        String sub = "http://m." + server.getHostName() + ":" + server.getPort() + "/p";
        scan(main, "result", sub);
        assertEquals(sub + "?tbkt_token=tok&platfrom_id=4&system_name=1", lastUrl(main));
    }

    @Test
    public void scanOfAForeignOrLookAlikeUrlShowsTheToast() throws Exception {
        MainActivity2 main = startMain();
        String page = lastUrl(main);
        // Three URLs that must be rejected: another host, a host that only ends with the server's
        // name, and one that only begins with it.
        for (String url : new String[]{"https://evil.example/p", "http://evil" + server.getHostName() + "/p",
                "http://" + server.getHostName() + ".evil.example:" + server.getPort() + "/p"}) {
            // Cleared each round so the assertion sees this scan's toast, not the previous one.
            ShadowToast.reset();
            scan(main, "result", url);
            // The url is the assertion message, so a failure names the case.
            assertEquals(url, "无效的二维码,请扫描试卷上的二维码", ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected scans changed the page.
        assertEquals(page, lastUrl(main));
    }

    /** ys_photo after the page has loaded, the camera app answering TakePhoteActivity; the photo's path. */
    private static String photo(MainActivity2 main) throws Exception {
        // The page-start callback is called directly before ys_photo is sent.
        shadowOf(webView(main)).getWebViewClient().onPageStarted(webView(main), lastUrl(main), null);
        // In p|p9 the part after '|', p9, is sent as paper_id and appears in the task page URL.
        Activity take = open(main, "ys_photo,p|p9", TakePhoteActivity.class);
        Intent camera = shadowOf(take).getNextStartedActivity();
        // The camera's reply carries a 4x4 bitmap under data, and TakePhoteActivity must then
        // finish.
        shadowOf(take).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertTrue(take.isFinishing());
        // The finished screen's result is passed to the main screen by hand, with the same request
        // intent, result code and data that it set.
        shadowOf(main).receiveResult(take.getIntent(), shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());
        // Returns the path the screen put in its result, which the upload test compares with the
        // body sent.
        return shadowOf(take).getResultIntent().getStringExtra("path");
    }

    @Test
    public void photoIsUploadedPostedToThePaperAndItsTaskPageLoads() throws Exception {
        prefs().edit().putString("sessionid", "tok").commit();
        MainActivity2 main = startMain();
        enqueue("{\"file_url\":\"ph/1.jpg\"}", "{\"response\":\"ok\"}");
        String path = photo(main);
        // The task page is built from base, the paper id p9 and the token.
        loads(main, base + "/task/parent/p9?tbkt_token=tok");
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        RecordedRequest upload = take();
        assertEquals("/portrait", upload.getPath());
        // The upload body must be exactly the bytes of the saved photo file.
        assertArrayEquals(Files.readAllBytes(Paths.get(path)), upload.getBody().readByteArray());
        RecordedRequest post = take();
        assertEquals("/xcp/stu/post/test/photo", post.getPath());
        // The file_url from the first reply is form-encoded, with '/' becoming %2F.
        assertEquals("photo=ph%2F1.jpg&paper_id=p9", post.getBody().readUtf8());
        assertEquals("tbkt_token=tok", post.getHeader("Cookie"));
    }

    @Test
    public void offlinePhotoShowsThePopupWhoseConfirmRetries() throws Exception {
        MainActivity2 main = startMain();
        offline(true);
        photo(main);
        retry();
        // Replies are queued after the retry. The failed post's message is then shown as the
        // toast.
        enqueue("{\"file_url\":\"ph/2.jpg\"}", "{\"response\":\"fail\",\"message\":\"不是这张试卷\"}");
        waitFor(() -> "不是这张试卷".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("/portrait", take().getPath());
        assertEquals("/xcp/stu/post/test/photo", take().getPath());
    }

    @Test
    public void photoPostAnsweredWithAnErrorPageSaysTheUploadFailed() throws Exception {
        MainActivity2 main = startMain();
        // The upload succeeds but the post gets HTML back, which yields the failure toast.
        enqueue("{\"file_url\":\"ph/3.jpg\"}", "<html>502</html>");
        photo(main);
        waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void xunFeiResultIsParsedIntoItsString() throws Exception {
        MainActivity2 main = startMain();
        // Opens the recognition dialog. Its result listener is then read from the dialog's private
        // field.
        main.xunFeiConvert();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the recognition service answers
        RecognizerDialogListener listener = ReflectionHelpers.getField(dialog, "listener");
        // Each ws entry holds a cw list, and the w words are joined in order, giving 你好 and then
        // 世界.
        listener.onResult(new RecognizerResult("{\"sn\":1,\"ws\":[{\"cw\":[{\"w\":\"你好\"}]},{\"cw\":[{\"w\":\"世界\"}]}]}"), true);
        assertEquals("你好世界", ReflectionHelpers.getField(main, "xunFeiString"));
    }
}

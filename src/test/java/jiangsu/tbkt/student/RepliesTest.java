/*
 * Tests the audio, video and picture reply screens, each opened from the main screen with a
 * message id and a page URL. A recording is made with touch events on the record button while the
 * looper clock moves on. Random bytes are written into the single file the screen created, and
 * those bytes are later compared with the slices the mock server received. Publishing posts a JSON
 * reply holding the message id, a type, the text and the uploaded URL, after which the main screen
 * loads the given page. Failed uploads come either from an error page or from an upload URL where
 * nothing listens.
 */
package jiangsu.tbkt.student;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import jiangsu.tbkt.student.activity.AudioRecorderActivity;
import jiangsu.tbkt.student.activity.MainActivity2;
import jiangsu.tbkt.student.activity.SelectPictureActivity;
import jiangsu.tbkt.student.activity.VideoRecordActivity;
import jiangsu.tbkt.student.activity.VideoSendActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Replies with audio, video or a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RepliesTest extends AppTestBase {
    /**
     * A fresh main screen for each test. The reply screens are opened from it, and it receives the
     * page URL after publishing.
     */
    private MainActivity2 main;

    @Before
    public void clean() {
        main = startMain();
        // Empties both record folders so files(dir) sees only this test's recording; hold relies
        // on there being exactly one file.
        for (String dir : new String[]{"audio_record", "video_record"}) {
            for (File old : files(dir)) {
                old.delete();
            }
        }
    }

    private static void later(long millis) {
        // Moves the main looper's clock on by millis and runs the tasks that fall due. A value of
        // 0 runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static File[] files(String dir) {
        File[] files = new File("/sdcard", dir).listFiles();
        // listFiles gives null when the folder is missing. Returning an empty array lets callers
        // loop and count without a null check.
        return files == null ? new File[0] : files;
    }

    private static void touch(View view, int action, float y) {
        // A single-pointer event at x 1 and the given y, with both times 0. A y far above the
        // button, such as -1000, is how the tests slide out of it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, y, 0));
    }

    /**
     * Holds the record button for a second, moved to y, while the microphone or camera gives size
     * bytes into the file the screen made in dir.
     */
    private static byte[] hold(View button, String dir, int size, float y) throws Exception {
        touch(button, MotionEvent.ACTION_DOWN, 1);
        // The press is held for 400 ms of looper time before the move.
        later(400);
        if (dir.equals("video_record")) {
            Thread.sleep(300); // the video screen measures the hold in real time
        }
        touch(button, MotionEvent.ACTION_MOVE, y);
        // The screen must have made exactly one file by now.
        assertEquals(1, files(dir).length);
        byte[] data = new byte[size];
        // Seeded by size, so equal sizes give equal bytes. They replace the file's content before
        // release.
        new Random(size).nextBytes(data);
        Files.write(files(dir)[0].toPath(), data);
        // 600 ms more makes the hold 1000 ms in all before release.
        later(600);
        touch(button, MotionEvent.ACTION_UP, y);
        return data;
    }

    private byte[] record(Activity audio, int size, float y) throws Exception {
        return hold(audio.findViewById(R.id.em_tv_btn), "audio_record", size, y);
    }

    /** Confirm; the reply published, then the toast, the page and the screen closed. */
    private void assertPublished(Activity screen, String json, String url) throws Exception {
        // One ok reply for the publish request.
        enqueue("{\"response\":\"ok\"}");
        screen.findViewById(R.id.bt_confirm).performClick();
        waitFor(screen::isFinishing);
        RecordedRequest post = take();
        assertEquals("/huodong/reply", post.getPath());
        // Both sides are parsed and printed again, so spacing in the expected JSON does not
        // matter.
        assertEquals(new JSONObject(json).toString(), new JSONObject(post.getBody().readUtf8()).toString());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The main screen ends on the page URL given in the command.
        assertEquals(url, lastUrl(main));
    }

    /** The upload fails on an error page, or else with nothing listening: the dialog closes and it is told. */
    private void uploadFails(Activity screen, int upload, boolean errorPage) throws Exception {
        if (errorPage) {
            server.enqueue(new MockResponse().setResponseCode(500).setBody("<html>error</html>"));
        } else {
            // Port 1 on the loopback address, where nothing listens, so the upload fails without
            // reaching the mock server.
            prefs().edit().putString("block_upload_url", "http://127.0.0.1:1").commit();
        }
        ShadowToast.reset();
        screen.findViewById(upload).performClick();
        waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // The upload dialog must be closed after a failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The upload URL is set back to the mock server for what follows.
        prefs().edit().putString("block_upload_url", base).commit();
        if (errorPage) {
            // Only the error-page case reached the server. Its request is consumed here so later
            // take() calls get the next one.
            take();
        }
    }

    @Test
    public void audioReplyIsRecordedPlayedUploadedAndPublished() throws Exception {
        // YS_AUDIO carries the message id m1 and the page to return to.
        AudioRecorderActivity audio = open(main, "YS_AUDIO,m1,http://page.example/a", AudioRecorderActivity.class);
        byte[] sound = record(audio, 600000, 1);
        // Every source reports a length of 1000 ms, so the shadow player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        audio.findViewById(R.id.audio_play).performClick();
        // Runs the start that was already posted to the main looper.
        later(0);
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(audio, "musicPlayer")).isPlaying());
        // Two replies, the second giving the url that goes into the published reply.
        enqueue("{}", "{\"url\":\"au/1.mp3\"}");
        audio.findViewById(R.id.audio_upload).performClick();
        waitFor(() -> audio.findViewById(R.id.bt_confirm).isEnabled());
        // The 600000 recorded bytes are expected in two slices.
        assertSlices(sound, 2);
        ((EditText) audio.findViewById(R.id.et_content)).setText("听我读");
        // The type is 2 here, 3 for video and 1 for pictures; content is the typed text.
        assertPublished(audio, "{\"message_id\":\"m1\",\"type\":2,\"content\":\"听我读\",\"url\":[\"au/1.mp3\"]}", "http://page.example/a");
    }

    @Test
    public void shortOrSlidOutRecordingsAreDroppedAndAFailedUploadStartsAgainFromTheFirstSlice() throws Exception {
        AudioRecorderActivity audio = open(main, "YS_AUDIO,m1,http://page.example/a", AudioRecorderActivity.class);
        View button = audio.findViewById(R.id.em_tv_btn);
        touch(button, MotionEvent.ACTION_DOWN, 1);
        // 900 ms is under the 1000 ms a full hold takes. The short press leaves no file and shows
        // a popup.
        later(900);
        touch(button, MotionEvent.ACTION_UP, 1);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(0, files("audio_record").length);
        // Closes the popup before the next recording.
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
        // Slid out to y -1000, so the label goes back, the file is gone and the recorded panel is
        // hidden.
        record(audio, 10, -1000);
        assertEquals("按住录制", ((TextView) audio.findViewById(R.id.tv_luzhi)).getText().toString());
        assertEquals(0, files("audio_record").length);
        assertEquals(View.GONE, audio.findViewById(R.id.ll_recordered).getVisibility());

        record(audio, 600000, 1);
        // Started and shut down at once to get a URL whose port no longer answers.
        MockWebServer down = new MockWebServer();
        down.start();
        prefs().edit().putString("block_upload_url", down.url("").toString()).commit();
        down.shutdown();
        audio.findViewById(R.id.audio_upload).performClick();
        // Waits for /sdcard/1.mp3 to be removed after the failed upload.
        waitFor(() -> !new File("/sdcard/1.mp3").exists());
        prefs().edit().putString("block_upload_url", base).commit();
        // Goes back to recording, then records again with the same size and therefore the same
        // bytes.
        audio.findViewById(R.id.audio_back).performClick();
        byte[] sound = record(audio, 600000, 1);
        enqueue("{}", "{\"url\":\"au/2.mp3\"}");
        audio.findViewById(R.id.audio_upload).performClick();
        waitFor(() -> audio.findViewById(R.id.bt_confirm).isEnabled());
        // Two slices are checked against the new recording.
        assertSlices(sound, 2);
    }

    @Test
    public void aFailedAudioUploadGoesBackToRecording() throws Exception {
        AudioRecorderActivity audio = open(main, "YS_AUDIO,m1,http://page.example/a", AudioRecorderActivity.class);
        for (boolean errorPage : new boolean[]{false, true}) {
            // A 10-byte recording before each failure. The recording panel must be visible again
            // afterwards.
            record(audio, 10, 1);
            uploadFails(audio, R.id.audio_upload, errorPage);
            assertEquals(View.VISIBLE, audio.findViewById(R.id.ll_recordering).getVisibility());
        }
    }

    @Test
    public void confirmNeedsTextOrAudioTextIsCutAt50AndAFailedPublishIsShown() throws Exception {
        AudioRecorderActivity audio = open(main, "YS_AUDIO,m1,http://page.example/a", AudioRecorderActivity.class);
        View confirm = audio.findViewById(R.id.bt_confirm);
        EditText text = (EditText) audio.findViewById(R.id.et_content);
        assertFalse(confirm.isEnabled());
        text.setText("好");
        assertTrue(confirm.isEnabled());
        text.setText(" ");
        assertFalse(confirm.isEnabled());
        // Fifty copies of 字, made by replacing the NUL chars of a 50-char array.
        String fifty = new String(new char[50]).replace('\0', '字');
        text.setText(fifty);
        // Cursor at the end, so append tries to add a 51st char, which is refused with a toast.
        text.setSelection(50);
        text.append("多");
        assertEquals(fifty, text.getText().toString());
        assertEquals("字数不能超过50字", ShadowToast.getTextOfLatestToast());
        // A fail reply to the publish gives the failure toast and the screen stays open.
        enqueue("{\"response\":\"fail\"}");
        confirm.performClick();
        waitFor(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(audio.isFinishing());
    }

    @Test
    public void videoReplyIsRecordedReRecordedUploadedAndPublished() throws Exception {
        VideoRecordActivity record = open(main, "YS_VIDEO,m2,http://page.example/v", VideoRecordActivity.class);
        View button = record.findViewById(R.id.videoController);
        // A 10-byte clip shows the upload panel. The first child of ll_cancel then deletes the
        // clip.
        hold(button, "video_record", 10, 1);
        assertEquals(View.VISIBLE, record.findViewById(R.id.ll_upload).getVisibility());
        ((ViewGroup) record.findViewById(R.id.ll_cancel)).getChildAt(0).performClick();
        assertEquals(0, files("video_record").length);
        // 700000 bytes, expected in two slices.
        byte[] video = hold(button, "video_record", 700000, 1);
        enqueue("{}", "{\"url\":\"vd/1.mp4\"}");
        record.findViewById(R.id.bt_upload).performClick();
        waitFor(record::isFinishing);
        assertSlices(video, 2);
        // The record screen starts the send screen, which is built here from that intent. Content
        // is empty for video.
        Intent intent = shadowOf(record).getNextStartedActivity();
        VideoSendActivity send = Robolectric.buildActivity(VideoSendActivity.class, intent).setup().get();
        assertPublished(send, "{\"message_id\":\"m2\",\"type\":3,\"content\":\"\",\"url\":[\"vd/1.mp4\"]}", "http://page.example/v");
    }

    @Test
    public void aFailedVideoUploadCanBeSentAgain() throws Exception {
        VideoRecordActivity record = open(main, "YS_VIDEO,m2,http://page.example/v", VideoRecordActivity.class);
        byte[] video = hold(record.findViewById(R.id.videoController), "video_record", 700000, 1);
        for (boolean errorPage : new boolean[]{false, true}) {
            uploadFails(record, R.id.bt_upload, errorPage);
            // After each failure the upload button is enabled again, so the same file can be sent.
            assertTrue(record.findViewById(R.id.bt_upload).isEnabled());
        }
        enqueue("{}", "{\"url\":\"vd/1.mp4\"}");
        record.findViewById(R.id.bt_upload).performClick();
        waitFor(record::isFinishing);
        assertSlices(video, 2);
    }

    @Test
    public void releasingTheVideoButtonBeforeRecordingStartsRecordsNothing() throws Exception {
        VideoRecordActivity record = open(main, "YS_VIDEO,m2,http://page.example/v", VideoRecordActivity.class);
        View button = record.findViewById(R.id.videoController);
        touch(button, MotionEvent.ACTION_DOWN, 1);
        Thread.sleep(350); // past the 300 ms of a tap, before the 400 ms start
        touch(button, MotionEvent.ACTION_UP, 1);
        // Advances past the 400 ms start delay, so a start not cancelled by the release would have
        // made a file.
        later(400);
        assertEquals(0, files("video_record").length);
    }

    @Test
    public void slidingOutOfTheVideoButtonCancels() throws Exception {
        VideoRecordActivity record = open(main, "YS_VIDEO,m2,http://page.example/v", VideoRecordActivity.class);
        // Slid out to -1000 before release, so no file is kept and the upload panel stays hidden.
        hold(record.findViewById(R.id.videoController), "video_record", 10, -1000);
        assertEquals(0, files("video_record").length);
        assertEquals(View.GONE, record.findViewById(R.id.ll_upload).getVisibility());
    }

    @Test
    public void pictureReplyIsPickedUploadedAsOneBlockAndPublished() throws Exception {
        SelectPictureActivity picture = open(main, "YS_PICTURE,m3,http://page.example/p", SelectPictureActivity.class);
        // Confirm stays off until a picture is uploaded.
        assertFalse(picture.findViewById(R.id.bt_confirm).isEnabled());
        Intent pick = shadowOf(picture).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // the gallery answers
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8x8 JPEG at quality 90. Under native graphics mode these are real encoded bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The content resolver returns these bytes for the chosen URI.
        shadowOf(picture.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
        enqueue("{\"url\":\"pc/1.jpg\"}");
        shadowOf(picture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> picture.findViewById(R.id.bt_confirm).isEnabled());
        // One slice holding exactly the JPEG bytes, so the picture is sent unchanged as a single
        // block.
        assertSlices(jpeg.toByteArray(), 1);
        assertPublished(picture, "{\"message_id\":\"m3\",\"type\":1,\"content\":\"\",\"url\":[\"pc/1.jpg\"]}", "http://page.example/p");
    }
}

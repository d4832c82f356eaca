/*
 * Robolectric tests for the English-study commands that the web page sends through the bridge.
 * Each command should post a JSON body to a mock-server path, download the audio named in the
 * reply into /sdcard/downTemp, and open a list or result screen. A dispatcher answers API paths
 * from the replies map, and answers /audio/ paths with either a 500 or a body naming the path. A
 * MediaPlayer shadow records every source played. Failure cases check that a not-ok reply or
 * failing downloads open no screen and leave no loading dialog up.
 */
package jiangsu.tbkt.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiangsu.tbkt.student.activity.EngWordStudyActivity;
import jiangsu.tbkt.student.activity.MainActivity2;
import jiangsu.tbkt.student.english.bean.EngChapterDialogRulesResult;
import jiangsu.tbkt.student.english.kewenbeisong.EngChapterReciteReadyActivity;
import jiangsu.tbkt.student.english.kewenbeisong.EngChapterReciteResultActivity2;
import jiangsu.tbkt.student.english.kewengendu.EngChapterRepeatResultActivity2;
import jiangsu.tbkt.student.english.kewengendu.EngChapterRepeatsActivity;
import jiangsu.tbkt.student.english.kewengendu.EngChapterStudyActivity;
import jiangsu.tbkt.student.english.qjdh.EngChapterDialogResultActivity2;
import jiangsu.tbkt.student.english.qjdh.EngchapterChoiceRuleActivity;
import jiangsu.tbkt.student.english.word.EngWordReadResultActivity2;
import jiangsu.tbkt.student.english.word.EngWordSeclectActivity_having;
import jiangsu.tbkt.student.english.word.EngWordWriteResultActivity2;
import jiangsu.tbkt.student.utils.LoadingUtil;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bridge's English commands, the apiyy server, the audio downloads and the list screens. */
@RunWith(RobolectricTestRunner.class)
public class EnglishFlowsTest extends AppTestBase {
    /**
     * Cleared before each test, so files from earlier tests cannot satisfy the existence checks.
     */
    private static final File DIR = new File("/sdcard/downTemp");
    /**
     * Fixtures use single quotes and @ placeholders, which json() turns into double quotes and
     * audio URLs on the mock server.
     */
    private static final String WORDS = "{'response':'ok','status':'0','data':[{'word':'apple','audio':'@apple.mp3'},{'word':'pear','audio':'@pear.mp3'}]}";
    private static final String TEXT = "{'response':'ok','data':{'status':'0','lesson':{'sentences':[{'text':'Good morning.','audio':'@s1.mp3'},{'text':'Hi!','audio':'@s2.mp3'}]}}}";
    /**
     * Sentences point to roles by role_id; only Amy has gif_2, which
     * dialogGivesEachSentenceItsRole expects to find on the first sentence.
     */
    private static final String TALK = "{'response':'ok','data':{'status':'0','cid':'9','detail_id':'33','roles':[{'id':'1','name_en':'Tom'},{'id':'2','name_en':'Amy','gif_2':'amy.gif'}],"
            + "'sentences':[{'role_id':'2','text':'Hello.','audio':'@d1.mp3'},{'role_id':'1','text':'Hi.','audio':'@d2.mp3'}]}}";
    /**
     * One scored row, shown on result screens as apple|得分：90.
     */
    private static final String SCORES = "{'response':'ok','data':[{'text':'apple','score':'90'}]}";
    private final Map<String, String> replies = new HashMap<>();
    private final List<DataSource> played = new ArrayList<>();
    /**
     * How many more /audio/ requests get a 500; because the decrement is a post-decrement, a value
     * of 1 fails only the first download.
     */
    private int audioFailures;
    private MainActivity2 main;

    @Before
    public void serve() {
        // listFiles returns null when the folder does not exist yet, hence the guard in the loop
        // condition.
        File[] files = DIR.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (!path.startsWith("/audio/")) {
                    // API replies declare UTF-8 JSON, so the non-ASCII messages in not-ok replies
                    // decode correctly.
                    return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(json(replies.get(path)));
                }
                // Audio bodies are "sound " plus the request path, such as "sound
                // /audio/pear.mp3", which assertRows compares with the downloaded file.
                return audioFailures-- > 0 ? new MockResponse().setResponseCode(500) : new MockResponse().setBody("sound " + path);
            }
        });
        // Every source gets a 100 ms duration and no preparation delay, so playback never fails
        // for lack of media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        main = startMain();
    }

    @After
    public void closeLoading() {
        // LoadingUtil's dialog is static; dismissing it stops one test's dialog from reaching the
        // next.
        LoadingUtil.dismissDialog();
    }

    private String json(String text) {
        // For example, {'audio':'@s1.mp3'} becomes {"audio":"<base>/audio/s1.mp3"}.
        return text.replace('\'', '"').replace("@", base + "/audio/");
    }

    /** Runs a bridge command whose API path answers reply; checks the request body and opens the screen started. */
    private Activity run(String command, String path, String reply, String body, Class<? extends Activity> screen) throws Exception {
        replies.put(path, reply);
        bridge(main, command);
        // Audio downloads from this or earlier commands may sit ahead in the request queue, so
        // they are skipped until the API request arrives.
        RecordedRequest request = take();
        while (request.getPath().startsWith("/audio/")) {
            request = take();
        }
        assertEquals(path, request.getPath());
        assertEquals(json(body), request.getBody().readUtf8());
        // The screen starts asynchronously after the reply, so the looper is pumped until a start
        // is recorded.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // One more idle lets the new screen finish laying out its rows before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The rows shown (text1|text2); tapping the last plays its audio, the downloaded file holding what the server sent. */
    private void assertRows(Activity screen, String audio, String... rows) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.lv_eng);
        assertEquals(rows.length, list.getChildCount());
        for (int i = 0; i < rows.length; i++) {
            TextView text1 = (TextView) list.getChildAt(i).findViewById(android.R.id.text1);
            TextView text2 = (TextView) list.getChildAt(i).findViewById(android.R.id.text2);
            // Each row reads text1|text2, such as "Amy|Hello." for a role and its line, or
            // "apple|" when text2 is empty.
            assertEquals(rows[i], text1.getText() + "|" + text2.getText());
        }
        if (audio != null) {
            File file = new File(DIR, audio);
            assertEquals("sound /audio/" + audio, new String(Files.readAllBytes(file.toPath())));
            // Tapping the last row must hand the downloaded local file, not the remote URL, to
            // MediaPlayer.
            list.performItemClick(list.getChildAt(rows.length - 1), rows.length - 1, 0);
            assertEquals(DataSource.toDataSource(file.getPath()), played.get(played.size() - 1));
        }
    }

    @Test
    public void wordStudyDownloadsTheWordsAndListsThem() throws Exception {
        Activity screen = run("ys_dcxx,12", "/zy/get_words", WORDS, "{'cid':'12'}", EngWordStudyActivity.class);
        // The first word's audio must be downloaded too, not only the one whose row is tapped.
        assertTrue(new File(DIR, "apple.mp3").exists());
        assertRows(screen, "pear.mp3", "apple|", "pear|");
    }

    @Test
    public void textStudyFollowAndReciteOpenTheirScreens() throws Exception {
        // The three text commands share one API path and reply but open different screens.
        String[] commands = {"ys_kwxx,7", "ys_kwgd,7", "ys_kwbs,7"};
        Class[] screens = {EngChapterStudyActivity.class, EngChapterRepeatsActivity.class, EngChapterReciteReadyActivity.class};
        for (int i = 0; i < 3; i++) {
            Activity screen = run(commands[i], "/zy/get_text_study", TEXT, "{'cid':'7'}", screens[i]);
            assertRows(screen, "s2.mp3", "Good morning.|", "Hi!|");
        }
    }

    @Test
    public void dialogGivesEachSentenceItsRole() throws Exception {
        Activity screen = run("ys_qjdh,9", "/zy/get_talk_detail", TALK, "{'cid':'9'}", EngchapterChoiceRuleActivity.class);
        // The command stores the reply's cid and detail_id in preferences.
        assertEquals("9", prefs().getString("cid_qjdh", ""));
        assertEquals("33", prefs().getString("detail_id_qjdh", ""));
        EngChapterDialogRulesResult result = (EngChapterDialogRulesResult) screen.getIntent().getSerializableExtra("engChapterDialogRulesResult");
        // Through Gson, checks that Amy's gif_2 travels with her sentence inside the serialized
        // intent extra.
        assertTrue(new Gson().toJson(result.getData().getSentences().get(0)).contains("\"gif_2\":\"amy.gif\""));
        assertRows(screen, "d2.mp3", "Amy|Hello.", "Tom|Hi.");
    }

    @Test
    public void homeworkToDoOpensTheHomeworkScreens() throws Exception {
        // Arguments task*cid*type become task_id, cid and type_id, so 5*12*3 posts
        // {'task_id':'5','cid':'12','type_id':'3'}; |0 here and |1 in resultCommandsListTheScores
        // choose the task or its result.
        Activity screen = run("ys_zydccrd,5*12*3|0", "/s/task/do_word_task", WORDS, "{'task_id':'5','cid':'12','type_id':'3'}", EngWordSeclectActivity_having.class);
        assertEquals("单词朗读", ((TextView) screen.findViewById(R.id.top_infotxt)).getText());
        assertRows(screen, "pear.mp3", "apple|", "pear|");
        screen = run("ys_zykwbs,5*7*6|0", "/s/task/do_text_task", TEXT, "{'task_id':'5','cid':'7','type_id':'6'}", EngChapterReciteReadyActivity.class);
        assertRows(screen, "s2.mp3", "Good morning.|", "Hi!|");
        screen = run("ys_zyqjdh,5*9*4|0", "/s/task/do_dialog_task", TALK, "{'task_id':'5','cid':'9','type_id':'4'}", EngchapterChoiceRuleActivity.class);
        assertRows(screen, "d2.mp3", "Amy|Hello.", "Tom|Hi.");
    }

    @Test
    public void homeworkAlreadyDoneGoesToItsResult() throws Exception {
        // Set up first, because the already-done reply makes the app request the result straight
        // away.
        replies.put("/s/task/text_result", SCORES);
        // A status of '1' inside data marks the task done, so the app fetches the text result and
        // opens the repeat result screen instead of a task screen.
        Activity screen = run("ys_zykwgd,5*7*3|0", "/s/task/do_text_task", "{'response':'ok','data':{'status':'1'}}",
                "{'task_id':'5','cid':'7','type_id':'3'}", EngChapterRepeatResultActivity2.class);
        RecordedRequest result = take();
        assertEquals("/s/task/text_result", result.getPath());
        // Here type_id is a number, unlike the string sent to do_text_task, so the exact body
        // comparison also checks the type.
        assertEquals(json("{'task_id':'5','cid':'7','type_id':3}"), result.getBody().readUtf8());
        assertRows(screen, null, "apple|得分：90");
        replies.put("/s/task/word_result", SCORES);
        // For words, the status sits at the top level of the reply rather than inside data.
        run("ys_zydcctx,5*12*2|0", "/s/task/do_word_task", "{'response':'ok','status':'1'}",
                "{'task_id':'5','cid':'12','type_id':'2'}", EngWordWriteResultActivity2.class);
    }

    @Test
    public void resultCommandsListTheScores() throws Exception {
        // Parallel arrays share an index: index 3 sends ys_zykwbs,5*7*6|1 to
        // /s/task/text_recite_result and expects the recite result screen.
        String[] kinds = {"zydccrd", "zydcctx", "zyqjdh", "zykwbs", "zykwgd"};
        String[] paths = {"word_result", "word_result", "text_result", "text_recite_result", "text_result"};
        int[] types = {1, 2, 4, 6, 3};
        Class[] screens = {EngWordReadResultActivity2.class, EngWordWriteResultActivity2.class, EngChapterDialogResultActivity2.class,
                EngChapterReciteResultActivity2.class, EngChapterRepeatResultActivity2.class};
        for (int i = 0; i < 5; i++) {
            Activity screen = run("ys_" + kinds[i] + ",5*7*" + types[i] + "|1", "/s/task/" + paths[i], SCORES,
                    "{'task_id':'5','cid':'7','type_id':" + types[i] + "}", screens[i]);
            assertRows(screen, null, "apple|得分：90");
        }
    }

    @Test
    public void replyNotOkReachesNoScreenAndClosesTheLoading() throws Exception {
        String[] commands = {"ys_dcxx,12", "ys_kwxx,7", "ys_qjdh,9"};
        String[] paths = {"/zy/get_words", "/zy/get_text_study", "/zy/get_talk_detail"};
        for (int i = 0; i < 3; i++) {
            // A distinct message each round proves that the toast came from this reply and not an
            // earlier one.
            String message = "没有" + i;
            replies.put(paths[i], "{'response':'fail','message':'" + message + "'}");
            bridge(main, commands[i]);
            take();
            waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(main).getNextStartedActivity());
            // The loading dialog must be closed even though no screen opened.
            assertFalse(commands[i], loading());
        }
    }

    @Test
    public void audioThatKeepsFailingIsTriedThreeTimesThenTheLoadingCloses() throws Exception {
        audioFailures = 100;
        replies.put("/zy/get_words", WORDS);
        replies.put("/zy/get_text_study", TEXT);
        replies.put("/zy/get_talk_detail", TALK);
        for (String command : new String[]{"ys_dcxx,12", "ys_kwxx,7", "ys_qjdh,9"}) {
            int before = server.getRequestCount();
            bridge(main, command);
            waitFor(() -> !loading());
            // One API request plus three failed attempts for the audio gives 4, and nothing more
            // is requested after the app gives up.
            assertEquals(command, before + 4, server.getRequestCount());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void failedDownloadLeavesNoTmpAndStartsAgain() throws Exception {
        // Only the first download fails; the retry must succeed and leave no .tmp file behind.
        audioFailures = 1;
        Activity screen = run("ys_kwxx,7", "/zy/get_text_study", TEXT, "{'cid':'7'}", EngChapterStudyActivity.class);
        assertEquals(0, DIR.listFiles((dir, name) -> name.endsWith(".tmp")).length);
        assertRows(screen, "s2.mp3", "Good morning.|", "Hi!|");
    }
}

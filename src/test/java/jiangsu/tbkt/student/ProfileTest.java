/*
 * Walks the profile screens under Robolectric: welcome, name, phone lookup and class list, then
 * the main screen. Each screen is started on its own, often with the intent the previous screen
 * sent. submit types into a field, taps a button and returns the toast, which is how the input
 * rules are checked. Requests that reach the mock web server are checked for method, path, cookie
 * and JSON body. Stored preferences hold the name and session token sent with those requests.
 */
package jiangsu.tbkt.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import jiangsu.tbkt.student.activity.MainActivity2;
import jiangsu.tbkt.student.activity.info.infoClassListActivity;
import jiangsu.tbkt.student.activity.info.info_1_Activity;
import jiangsu.tbkt.student.activity.info.info_2_Activity;
import jiangsu.tbkt.student.activity.info.info_welcome;
import jiangsu.tbkt.student.activity.info.setClassByPlace;
import jiangsu.tbkt.student.bean.newBean.ClassListBean;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Completing the profile and joining a class. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume so its views are ready. A null
        // intent starts it with none.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Types text into the field, taps the button and returns the toast shown (null when none). */
    private static String submit(Activity screen, int field, int button, String text) {
        // Toasts are cleared first, so a null result means this submit showed none and does not
        // hide an earlier toast.
        ShadowToast.reset();
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void assertStarted(Activity from, Class<?> screen) throws Exception {
        // Waits because the next screen may only start after a network reply. Peeking leaves the
        // intent queued for the caller's getNextStartedActivity.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(screen.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
    }

    private infoClassListActivity classList() {
        // Two classes with ids 3 and 4, so row 0 is 一班 (id 3) and row 1 is 二班 (id 4).
        ClassListBean bean = new Gson().fromJson("{\"data\":[{\"id\":3,\"name\":\"一班\"},{\"id\":4,\"name\":\"二班\"}]}", ClassListBean.class);
        infoClassListActivity screen = start(infoClassListActivity.class, new Intent().putExtra("bean", bean));
        // Runs queued main-looper work before the tests read the list's rows with getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static CheckBox box(Activity screen, int row) {
        return (CheckBox) ((ListView) screen.findViewById(R.id.class_lv)).getChildAt(row).findViewById(R.id.checkbox);
    }

    private static void tap(Activity screen, int row) {
        // Idles after the click so the list's update of the check boxes has run before they are
        // read.
        box(screen, row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void welcomeThenAValidNameGoesToThePhoneStep() throws Exception {
        info_welcome welcome = start(info_welcome.class, null);
        welcome.findViewById(R.id.button_info_wel).performClick();
        assertStarted(welcome, info_1_Activity.class);
        // The name screen is started with the very intent the welcome screen sent.
        info_1_Activity name = start(info_1_Activity.class, shadowOf(welcome).getNextStartedActivity());
        // A valid name shows no toast and is saved under infousername.
        assertNull(submit(name, R.id.ed_info_1, R.id.button_info_1, "张小明"));
        assertEquals("张小明", prefs().getString("infousername", ""));
        assertStarted(name, info_2_Activity.class);
    }

    @Test
    public void nameRule() {
        info_1_Activity name = start(info_1_Activity.class, null);
        assertEquals("名字不能为空", submit(name, R.id.ed_info_1, R.id.button_info_1, ""));
        // A single character and Latin letters both break the 2–5 Chinese character rule.
        assertEquals("请输入2-5个汉字", submit(name, R.id.ed_info_1, R.id.button_info_1, "张"));
        assertEquals("请输入2-5个汉字", submit(name, R.id.ed_info_1, R.id.button_info_1, "Tom"));
        // No rejected name was saved and no next screen was started.
        assertEquals("", prefs().getString("infousername", ""));
        assertNull(shadowOf(name).getNextStartedActivity());
    }

    @Test
    public void phoneLooksUpTheTeachersClasses() throws Exception {
        prefs().edit().putString("sessionid", "tok").commit();
        // The reply holds one class, which is shown on the list screen opened afterwards.
        server.enqueue(new MockResponse().setBody("{\"response\":\"ok\",\"data\":[{\"id\":3,\"name\":\"一班\"}]}"));
        info_2_Activity phone = start(info_2_Activity.class, null);
        assertNull(submit(phone, R.id.ed_info_2, R.id.button_info_2, "13800138000"));
        RecordedRequest request = take();
        assertEquals("POST /class/byphone", request.getMethod() + " " + request.getPath());
        assertEquals("tbkt_token=tok", request.getHeader("Cookie"));
        // The phone number goes as a JSON body, with the session token as a cookie.
        assertEquals("{\"phone_number\":\"13800138000\"}", request.getBody().readUtf8());
        assertStarted(phone, infoClassListActivity.class);
        infoClassListActivity list = start(infoClassListActivity.class, shadowOf(phone).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("一班", ((TextView) ((ListView) list.findViewById(R.id.class_lv)).getChildAt(0).findViewById(R.id.tv)).getText());
    }

    @Test
    public void phoneRuleAndOffline() {
        info_2_Activity phone = start(info_2_Activity.class, null);
        assertEquals("手机号不能为空", submit(phone, R.id.ed_info_2, R.id.button_info_2, ""));
        // Ten digits are rejected; the valid number below has eleven.
        assertEquals("请输入正确的手机号", submit(phone, R.id.ed_info_2, R.id.button_info_2, "1380013800"));
        shadowOf(net()).setActiveNetworkInfo(null);
        // The network check comes before any request, so the server receives none.
        assertEquals("当前网络不可用，请检查网络设置", submit(phone, R.id.ed_info_2, R.id.button_info_2, "13800138000"));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void aFailedPhoneLookupIsTold() throws Exception {
        info_2_Activity phone = start(info_2_Activity.class, null);
        server.enqueue(new MockResponse().setResponseCode(500).setBody("<html>error</html>"));
        server.enqueue(new MockResponse().setResponseCode(502));
        // Three tries: a 500 with an HTML body, a 502 with no body, then the server shut down.
        // Each one gives the same network toast.
        for (int n = 0; n < 3; n++) {
            if (n == 2) {
                server.shutdown();
            }
            submit(phone, R.id.ed_info_2, R.id.button_info_2, "13800138000");
            // submit cleared the toast, so each wait needs a new toast from this try.
            waitFor(() -> "当前网络不可用，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertNull(shadowOf(phone).getNextStartedActivity());
    }

    @Test
    public void joiningTheCheckedClassOpensTheMainScreen() throws Exception {
        // The name stored here is the one sent with the join.
        prefs().edit().putString("infousername", "张小明").putString("sessionid", "tok").commit();
        server.enqueue(new MockResponse().setBody("{\"response\":\"ok\"}"));
        infoClassListActivity screen = classList();
        // Row 1 is class id 4.
        tap(screen, 1);
        screen.findViewById(R.id.add_class_btn).performClick();
        RecordedRequest request = take();
        assertEquals("POST /class/join", request.getMethod() + " " + request.getPath());
        assertEquals("tbkt_token=tok", request.getHeader("Cookie"));
        assertEquals("{\"class_id\":4,\"name\":\"张小明\"}", request.getBody().readUtf8());
        assertStarted(screen, MainActivity2.class);
        // The back button closes the list screen.
        screen.findViewById(R.id.top_btnback).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void classChoiceRules() throws Exception {
        infoClassListActivity screen = classList();
        // Only one box may be checked. Checking row 1 unchecks row 0, and tapping a checked box
        // unchecks it.
        tap(screen, 0);
        tap(screen, 1);
        assertFalse(box(screen, 0).isChecked());
        assertTrue(box(screen, 1).isChecked());
        tap(screen, 1);
        assertFalse(box(screen, 1).isChecked());
        // With nothing checked, the join button asks for a class and sends nothing.
        screen.findViewById(R.id.add_class_btn).performClick();
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        server.enqueue(new MockResponse().setBody("{\"response\":\"fail\",\"message\":\"班级已满\"}"));
        tap(screen, 0);
        screen.findViewById(R.id.add_class_btn).performClick();
        // Consumes the join request. The server's fail message becomes the toast and no screen
        // opens.
        take();
        waitFor(() -> "班级已满".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void setClassByPlaceShowsItsLayout() {
        Activity screen = start(setClassByPlace.class, null);
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view in the layout shows this text.
        screen.getWindow().getDecorView().findViewsWithText(found, "按地区设置班级", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }
}

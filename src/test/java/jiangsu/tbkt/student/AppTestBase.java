/*
 * Shared JUnit base for the Robolectric tests. Before each test it starts a MockWebServer and
 * points every server address the app reads at it: stored preferences and three static BASE_URL
 * fields. It also maps external storage to /sdcard and grants the app's runtime permissions, and
 * it shuts the server down after each test. Helpers drive MainActivity2 through its JavaScript
 * bridge, pump the main looper, read requests and check dialogs, started activities and multipart
 * slice uploads.
 */
package jiangsu.tbkt.student;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jiangsu.tbkt.student.activity.MainActivity2;
import jiangsu.tbkt.student.activity.info.info_2_Activity;
import jiangsu.tbkt.student.api.ConnectToServer;
import jiangsu.tbkt.student.api.ConnectionServer;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The school's servers answered by a MockWebServer on loopback, the device's storage as /sdcard. */
public abstract class AppTestBase {
    protected MockWebServer server;
    protected String base;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        // Drops the trailing slash that server.url("/") carries, so base plus a path beginning
        // with / has a single slash.
        base = server.url("/").toString().replaceAll("/$", "");
        // Creates /sdcard on the machine running the tests, because the shadowed external storage
        // directory points at that real path.
        new File("/sdcard").mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPreferences.Editor editor = prefs().edit();
        // Each of these preference keys gets the mock server's base, so whichever key a screen
        // reads, its requests arrive here.
        for (String key : new String[]{"vuestu", "vuestuxcps", "apiyw", "apixcps", "api", "apiyy", "block_upload_url"}) {
            editor.putString(key, base);
        }
        editor.putString("qr", server.getHostName()).putString("upload_url", base + "/").commit();
        // Reassigned on every setup, because each test's server listens on a new port.
        ConnectToServer.BASE_URL = base;
        ConnectionServer.BASE_URL = base;
        info_2_Activity.BASE_URL = base;
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("tbkt_student", Context.MODE_PRIVATE);
    }

    protected static ConnectivityManager net() {
        return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    protected static MainActivity2 startMain() {
        return Robolectric.buildActivity(MainActivity2.class).setup().get();
    }

    protected static WebView webView(MainActivity2 main) {
        return (WebView) main.findViewById(R.id.webview);
    }

    protected static String lastUrl(MainActivity2 main) {
        return shadowOf(webView(main)).getLastLoadedUrl();
    }

    /** What the web page does: window.appobject.Interactive(str). */
    protected static void bridge(MainActivity2 main, String str) throws Exception {
        Object appobject = shadowOf(webView(main)).getJavascriptInterface("appobject");
        Method interactive = appobject.getClass().getMethod("Interactive", String.class);
        // setAccessible allows the call even when the interface class itself is not public.
        interactive.setAccessible(true);
        interactive.invoke(appobject, str);
    }

    protected RecordedRequest take() throws InterruptedException {
        // Waits up to 10 seconds and fails with a message instead of hanging when the app never
        // made the request.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        return request;
    }

    /** Runs the main looper until the background work has answered. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // 500 rounds with 10 ms sleeps allow about 5 s. Each round first runs queued main-thread
        // work, so callbacks posted from background threads get delivered before the check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Whether a dialog shown so far is still up. */
    protected static boolean loading() {
        // ShadowDialog keeps every dialog shown during the test, so isShowing skips those already
        // dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a bridge command, runs the looper so the activity start is recorded, checks the
     * started class and builds that screen from its intent.
     */
    protected static <T extends Activity> T open(MainActivity2 main, String call, Class<T> type) throws Exception {
        bridge(main, call);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected void enqueue(String... bodies) {
        for (String body : bodies) {
            // Each body becomes one queued 200 response, served in order while the default queue
            // dispatcher is in use.
            server.enqueue(new MockResponse().setBody(body));
        }
    }

    private static String field(String form, String name) {
        // Finds a multipart part by its name attribute. It takes the text between the blank line
        // after the part headers and the next CRLF plus boundary dashes. DOTALL lets .*? cross
        // line breaks, and the lazy match stops at the first boundary.
        Matcher m = Pattern.compile("name=\"" + name + "\".*?\r\n\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(form);
        assertTrue(name, m.find());
        return m.group(1);
    }

    /** The slice uploads the server got: in order, with total and index, joined equal to data. */
    protected void assertSlices(byte[] data, int total) throws Exception {
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int n = 1; n <= total; n++) {
            RecordedRequest request = take();
            assertEquals("/block_upload/", request.getPath());
            // ISO-8859-1 maps each byte to one char and back, so binary slice data survives the
            // round trip through String.
            String form = request.getBody().readString(StandardCharsets.ISO_8859_1);
            // Checks both numbers at once: with total 3, the third request must give "3/3".
            assertEquals(total + "/" + n, field(form, "total") + "/" + field(form, "index"));
            joined.write(field(form, "data").getBytes(StandardCharsets.ISO_8859_1));
        }
        // Concatenated payloads must equal the original bytes, so slices must arrive in index
        // order with none missing or repeated.
        assertArrayEquals(data, joined.toByteArray());
    }
}

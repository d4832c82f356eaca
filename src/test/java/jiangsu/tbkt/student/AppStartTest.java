/*
 * A Robolectric test that launches WebActivity with a stored session id and follows it to
 * MainActivity2. It checks the URL loaded into the web view, a stored flag and two XWalk
 * preference values. It then renders the main window into a PNG under target. The URL must start
 * with the MockWebServer base set up by AppTestBase.
 */
package jiangsu.tbkt.student;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.Map;

import jiangsu.tbkt.student.activity.MainActivity2;
import jiangsu.tbkt.student.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.xwalk.core.XWalkPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as Android's launcher does; also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherOpensTheMainScreenWithTheWebApp() throws Exception {
        // commit rather than apply, so the value is written before the activity reads it.
        prefs().edit().putString("sessionid", "tok").commit();
        WebActivity launcher = Robolectric.buildActivity(WebActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, next).setup().get();
        String url = lastUrl(main);
        // The URL carries the stored token, a numeric t, platform 4 and version 1.0, for example
        // base followed by /?tbkt_token=tok&t=1712&platform=4&version=1.0.
        assertTrue(url, url.matches(base + "/\\?tbkt_token=tok&t=\\d+&platform=4&version=1\\.0"));
        assertEquals("1", prefs().getString("isExist", ""));
        // Reads the private static values map of XWalkPreferences by reflection, to see what the
        // app set.
        Map<String, Boolean> web = ReflectionHelpers.getStaticField(XWalkPreferences.class, "values");
        assertEquals(false, web.get("remote-debugging"));
        assertEquals(false, web.get(XWalkPreferences.ALLOW_UNIVERSAL_ACCESS_FROM_FILE));
        System.out.println("main screen loaded: " + url);

        View decor = main.getWindow().getDecorView();
        // Native graphics mode lets the decor view draw real pixels into this bitmap.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        FileOutputStream out = new FileOutputStream("target/main_screen.png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("main screen picture: target/main_screen.png");
    }
}

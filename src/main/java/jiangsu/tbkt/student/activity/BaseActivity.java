/*
 * Base activity that shows a short toast in the middle of the screen, for the screens that extend
 * it.
 */
package jiangsu.tbkt.student.activity;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

public class BaseActivity extends Activity {

    public void showToastCenter(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}

/*
 * Opens MainActivity2 and finishes at once, so this screen does not stay in the back stack.
 */
package jiangsu.tbkt.student.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * 启动页：打开 MainActivity2（未登录时网页自己显示登录）
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity2.class));
        finish();
    }
}

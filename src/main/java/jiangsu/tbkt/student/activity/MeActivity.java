/*
 * Shows the "me" page: a back button that closes it, a fixed title, and the user name read from
 * preferences under "infousername". The name text is empty when nothing is stored.
 */
package jiangsu.tbkt.student.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jiangsu.tbkt.student.R;
import jiangsu.tbkt.student.application.PreferencesManager;

/**
 * 我的
 */
public class MeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        findViewById(R.id.top_btnback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.top_infotxt)).setText("我的");
        ((TextView) findViewById(R.id.tv_name)).setText(PreferencesManager.getInstance().getString("infousername", ""));
    }
}

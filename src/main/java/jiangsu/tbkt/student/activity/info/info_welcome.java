/*
 * Welcome screen of the info-completion flow; its button opens info_1_Activity, the first step
 * before info_2_Activity and infoClassListActivity. Because this screen never calls finish,
 * pressing back from the name step returns here.
 */
package jiangsu.tbkt.student.activity.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jiangsu.tbkt.student.R;
import jiangsu.tbkt.student.activity.BaseActivity;

// 完善信息-欢迎页
public class info_welcome extends BaseActivity {
    private Button button_info_wel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_welcom);
        initView();

    }

    private void initView() {
        button_info_wel = (Button) findViewById(R.id.button_info_wel);
        button_info_wel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new info_1_Activity, since no intent flags are set.
                Intent intent = new Intent();
                intent.setClass(info_welcome.this, info_1_Activity.class);
                startActivity(intent);
            }
        });
    }
}

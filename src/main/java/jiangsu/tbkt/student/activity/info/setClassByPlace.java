/*
 * Displays the activity_setclassbyplace layout; this activity attaches no listeners or logic of
 * its own.
 */
package jiangsu.tbkt.student.activity.info;

import android.os.Bundle;

import jiangsu.tbkt.student.R;
import jiangsu.tbkt.student.activity.BaseActivity;

// 完善信息-设置班级地点
public class setClassByPlace extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setclassbyplace);
    }
}

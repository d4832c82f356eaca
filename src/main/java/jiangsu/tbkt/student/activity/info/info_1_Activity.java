/*
 * Collects the student's name, accepts it only if it is 2 to 5 Chinese characters, and then opens
 * info_2_Activity. The accepted name is saved under the preference key "infousername", and
 * infoClassListActivity later sends it in the join request. An invalid or empty name shows a
 * centered toast and keeps the user on this screen.
 */
package jiangsu.tbkt.student.activity.info;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jiangsu.tbkt.student.R;
import jiangsu.tbkt.student.activity.BaseActivity;
import jiangsu.tbkt.student.application.PreferencesManager;

// 完善信息-输入姓名
public class info_1_Activity extends BaseActivity {
    private EditText ed_info_1;
    private Button button_info_1;
    // 输入的姓名
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_1);
        initView();
    }

    private void initView() {
        ed_info_1 = (EditText) findViewById(R.id.ed_info_1);
        button_info_1 = (Button) findViewById(R.id.button_info_1);
        button_info_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = ed_info_1.getText().toString();
                // 调用方法判断输入的姓名是否符合要求
                if (isValidName(username)) {
                    // The name is saved before moving on, because the later join request reads it
                    // from preferences, not from an intent extra.
                    PreferencesManager.getInstance().putString("infousername", username);

                    Intent intent = new Intent();
                    intent.setClass(info_1_Activity.this, info_2_Activity.class);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * 方法：判断输入的姓名是否符合要求
     */
    private boolean isValidName(String username) {
        // The range is the CJK Unified Ideographs block. Returns true when the name passes and
        // false after a toast.
        String regex = "^[\u4e00-\u9fa5]{2,5}$";
        // An empty or null name goes to the else branch, so it gets its own message instead of the
        // format message.
        if (!TextUtils.isEmpty(username)) {
            Pattern pat = Pattern.compile(regex);  //编译正则表达式
            Matcher mat = pat.matcher(username);   //创建匹配器
            // With the ^ and $ anchors, find must match the whole input. A two-character name
            // passes, while one character, six characters, or any letter or digit mixed in fails.
            boolean isbool = mat.find();        //查找是否有匹配的内容
            if (!isbool) {
                showToastCenter("请输入2-5个汉字");
                return false;
            }
            return true;
        } else {
            showToastCenter("名字不能为空");
            return false;
        }
    }
}

/*
 * A dialog built from the dialog_progress layout whose loading text can be changed after
 * construction. The TextView is looked up once in the constructor, which works only because
 * setContentView runs first.
 */
package jiangsu.tbkt.student.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import jiangsu.tbkt.student.R;

// 加载中对话框
public class CustomProgressDialog extends Dialog {

    private TextView tv_loading;

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_progress);
        tv_loading = (TextView) findViewById(R.id.tv_loading);
    }

    public void setText(String text) {
        tv_loading.setText(text);
    }
}

/*
 * Shows a back button, a title and a two-line list, and plays a row's audio when the row is
 * tapped. Subclasses change only titleText and addRows. onCreate calls titleText and then addRows,
 * and addRows must fill rows through addRow before the adapter is built, because the adapter reads
 * that same list. Playback stops when the screen pauses.
 */
package jiangsu.tbkt.student.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiangsu.tbkt.student.R;
import jiangsu.tbkt.student.bean.newBean.EngWordDataBean;
import jiangsu.tbkt.student.bean.newBean.EngWordDataResult;
import jiangsu.tbkt.student.utils.PlayUtils;

/**
 * 单词学习；英语的学习、作业和结果列表都继承它，只改标题和行
 */
public class EngWordStudyActivity extends BaseActivity {

    /**
     * Each row maps "text1" and "text2" to the two lines shown and "audio" to the clip played on
     * tap; the adapter displays this list directly.
     */
    private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eng_list);
        findViewById(R.id.top_btnback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.top_infotxt)).setText(titleText());
        addRows();
        ListView lv_eng = (ListView) findViewById(R.id.lv_eng);
        lv_eng.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"text1", "text2"}, new int[]{android.R.id.text1, android.R.id.text2}));
        lv_eng.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes rows directly because the adapter was built on this same
                // list. Rows with a null or empty audio, such as result rows, do nothing when
                // tapped.
                String audio = rows.get(position).get("audio");
                if (!TextUtils.isEmpty(audio)) {
                    PlayUtils.play(audio);
                }
            }
        });
    }

    protected String titleText() {
        return "单词学习";
    }

    // 每个单词一行，点击播放下载好的读音
    protected void addRows() {
        // Expects a serialized EngWordDataResult under "bean"; each word gets an empty second
        // line.
        EngWordDataResult bean = (EngWordDataResult) getIntent().getSerializableExtra("bean");
        for (EngWordDataBean word : bean.getWordDataBeans()) {
            addRow(word.getWord(), "", word.getAudio());
        }
    }

    protected void addRow(String text1, String text2, String audio) {
        Map<String, String> row = new HashMap<String, String>();
        row.put("text1", text1);
        row.put("text2", text2);
        row.put("audio", audio);
        rows.add(row);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlayUtils.stopRaw();
    }
}

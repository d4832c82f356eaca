/*
 * Turns a result reply under "bean" into rows showing each item's text and its score after a score
 * label. Rows carry no audio, so tapping them does nothing.
 */
package jiangsu.tbkt.student.english.word;

import jiangsu.tbkt.student.activity.EngWordStudyActivity;
import jiangsu.tbkt.student.bean.newBean.EngReadResultBean;

/**
 * 单词朗读结果；其他结果页继承它，只改标题
 */
public class EngWordReadResultActivity2 extends EngWordStudyActivity {

    @Override
    protected String titleText() {
        return "单词朗读结果";
    }

    @Override
    protected void addRows() {
        EngReadResultBean bean = (EngReadResultBean) getIntent().getSerializableExtra("bean");
        for (EngReadResultBean.ItemBean item : bean.getData()) {
            addRow(item.getText(), "得分：" + item.getScore(), null);
        }
    }
}

/*
 * Shows the word list with the read title when "classStr" is "read", and with the dictation title
 * for any other value or none.
 */
package jiangsu.tbkt.student.english.word;

import jiangsu.tbkt.student.activity.EngWordStudyActivity;

/**
 * 作业的单词朗读 / 单词听写
 */
public class EngWordSeclectActivity_having extends EngWordStudyActivity {

    @Override
    protected String titleText() {
        return "read".equals(getIntent().getStringExtra("classStr")) ? "单词朗读" : "单词听写";
    }
}

/*
 * Lists a lesson's sentences instead of words, one row each, with EngWordStudyActivity playing the
 * sentence audio on tap.
 */
package jiangsu.tbkt.student.english.kewengendu;

import jiangsu.tbkt.student.activity.EngWordStudyActivity;
import jiangsu.tbkt.student.bean.newBean.EngChapterDetailResult2;

/**
 * 课文学习：课文的句子，点击播放
 */
public class EngChapterStudyActivity extends EngWordStudyActivity {

    @Override
    protected String titleText() {
        return "课文学习";
    }

    @Override
    protected void addRows() {
        // Expects the full lesson reply under "chapterBean"; the second line stays empty.
        EngChapterDetailResult2 chapterBean = (EngChapterDetailResult2) getIntent().getSerializableExtra("chapterBean");
        for (EngChapterDetailResult2.DataBean.LessonBean.SentencesBean sentence : chapterBean.getData().getLesson().getSentences()) {
            addRow(sentence.getText(), "", sentence.getAudio());
        }
    }
}

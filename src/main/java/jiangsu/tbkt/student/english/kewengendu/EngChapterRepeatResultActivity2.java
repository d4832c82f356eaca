/*
 * Lists follow-reading results as text and score rows, reusing the word read result screen under
 * its own title.
 */
package jiangsu.tbkt.student.english.kewengendu;

import jiangsu.tbkt.student.english.word.EngWordReadResultActivity2;

/**
 * 课文跟读结果
 */
public class EngChapterRepeatResultActivity2 extends EngWordReadResultActivity2 {

    @Override
    protected String titleText() {
        return "课文跟读结果";
    }
}

/*
 * Shows dialog results as text and score rows, reusing the word read result screen under its own
 * title.
 */
package jiangsu.tbkt.student.english.qjdh;

import jiangsu.tbkt.student.english.word.EngWordReadResultActivity2;

/**
 * 情景对话结果
 */
public class EngChapterDialogResultActivity2 extends EngWordReadResultActivity2 {

    @Override
    protected String titleText() {
        return "情景对话结果";
    }
}

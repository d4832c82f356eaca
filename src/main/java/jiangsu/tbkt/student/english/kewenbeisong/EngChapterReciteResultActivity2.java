/*
 * Lists recitation results as text and score rows, reusing the word read result screen under its
 * own title.
 */
package jiangsu.tbkt.student.english.kewenbeisong;

import jiangsu.tbkt.student.english.word.EngWordReadResultActivity2;

/**
 * 课文背诵结果
 */
public class EngChapterReciteResultActivity2 extends EngWordReadResultActivity2 {

    @Override
    protected String titleText() {
        return "课文背诵结果";
    }
}

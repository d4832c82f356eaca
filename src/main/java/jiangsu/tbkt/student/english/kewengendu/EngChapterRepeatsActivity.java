/*
 * Lesson sentence list under its own title; everything else comes from EngChapterStudyActivity.
 */
package jiangsu.tbkt.student.english.kewengendu;

/**
 * 课文跟读
 */
public class EngChapterRepeatsActivity extends EngChapterStudyActivity {

    @Override
    protected String titleText() {
        return "课文跟读";
    }
}

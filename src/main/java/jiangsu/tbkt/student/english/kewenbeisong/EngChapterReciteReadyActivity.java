/*
 * Shows the lesson sentences exactly as EngChapterStudyActivity does, only under a recitation
 * title.
 */
package jiangsu.tbkt.student.english.kewenbeisong;

import jiangsu.tbkt.student.english.kewengendu.EngChapterStudyActivity;

/**
 * 课文背诵
 */
public class EngChapterReciteReadyActivity extends EngChapterStudyActivity {

    @Override
    protected String titleText() {
        return "课文背诵";
    }
}

/*
 * Lists dialog sentences with the speaker's English name as the first line and the sentence as the
 * second; tapping a row plays its audio.
 */
package jiangsu.tbkt.student.english.qjdh;

import jiangsu.tbkt.student.activity.EngWordStudyActivity;
import jiangsu.tbkt.student.english.bean.EngChapterDialogDataBean;
import jiangsu.tbkt.student.english.bean.EngChapterDialogRulesResult;

/**
 * 情景对话：角色名和句子，点击播放
 */
public class EngchapterChoiceRuleActivity extends EngWordStudyActivity {

    @Override
    protected String titleText() {
        return "情景对话";
    }

    @Override
    protected void addRows() {
        // The reply comes as the "engChapterDialogRulesResult" extra; roles are not read here.
        EngChapterDialogRulesResult result = (EngChapterDialogRulesResult) getIntent().getExtras().getSerializable("engChapterDialogRulesResult");
        for (EngChapterDialogDataBean sentence : result.getData().getSentences()) {
            addRow(sentence.getName_en(), sentence.getText(), sentence.getAudio());
        }
    }
}

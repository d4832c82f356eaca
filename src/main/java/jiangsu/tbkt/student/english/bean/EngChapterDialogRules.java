/*
 * Holds one dialog exercise: its status, cid and detail_id, the list of roles and the list of
 * sentences. EngchapterChoiceRuleActivity reads only the sentences to build its rows.
 */
package jiangsu.tbkt.student.english.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class EngChapterDialogRules implements Serializable {

    private String status;
    private String cid;
    private String detail_id;
    private ArrayList<EngChapterDialogRuleBean> roles;
    private ArrayList<EngChapterDialogDataBean> sentences;

    public String getStatus() {
        return status;
    }

    public String getCid() {
        return cid;
    }

    public String getDetail_id() {
        return detail_id;
    }

    public ArrayList<EngChapterDialogRuleBean> getRoles() {
        return roles;
    }

    public ArrayList<EngChapterDialogDataBean> getSentences() {
        return sentences;
    }
}

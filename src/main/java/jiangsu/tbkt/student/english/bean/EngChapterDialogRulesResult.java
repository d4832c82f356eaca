/*
 * Wraps the dialog exercise under the reply's data field, read-only.
 */
package jiangsu.tbkt.student.english.bean;

import java.io.Serializable;

// 情景对话数据
public class EngChapterDialogRulesResult implements Serializable {

    private EngChapterDialogRules data;

    public EngChapterDialogRules getData() {
        return data;
    }
}

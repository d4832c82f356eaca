/*
 * A dialog role with its id, English name and gif field, all read-only and serializable.
 */
package jiangsu.tbkt.student.english.bean;

import java.io.Serializable;

// 对话角色
public class EngChapterDialogRuleBean implements Serializable {

    private String id;
    private String name_en;
    private String gif_2;

    public String getId() {
        return id;
    }

    public String getName_en() {
        return name_en;
    }

    public String getGif_2() {
        return gif_2;
    }
}

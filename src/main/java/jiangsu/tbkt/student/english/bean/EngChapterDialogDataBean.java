/*
 * One dialog line: the speaking role's id and English name, a gif field, the sentence text and its
 * audio link. Name, gif and audio can be set after parsing; role id and text are read-only, and
 * gif has no getter.
 */
package jiangsu.tbkt.student.english.bean;

import java.io.Serializable;

// 对话句子
public class EngChapterDialogDataBean implements Serializable {

    private String role_id;
    private String name_en;
    private String gif_2;
    private String text;
    private String audio;

    public String getRole_id() {
        return role_id;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public void setGif_2(String gif_2) {
        this.gif_2 = gif_2;
    }

    public String getText() {
        return text;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }
}

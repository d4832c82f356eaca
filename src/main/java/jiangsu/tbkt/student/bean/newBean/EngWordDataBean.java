/*
 * One word and its audio link; the audio is the only field with a setter.
 */
package jiangsu.tbkt.student.bean.newBean;

import java.io.Serializable;

public class EngWordDataBean implements Serializable {

    private String word;
    private String audio;

    public String getWord() {
        return word;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }
}

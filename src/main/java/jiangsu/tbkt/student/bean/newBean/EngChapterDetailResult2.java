/*
 * Mirrors the nested lesson reply: data holds a status and a lesson, and the lesson holds its
 * sentences, each with text and an audio link. Every level is Serializable, which lets
 * EngChapterStudyActivity receive the whole tree as the "chapterBean" extra.
 */
package jiangsu.tbkt.student.bean.newBean;

import java.io.Serializable;
import java.util.List;

// 课文数据
public class EngChapterDetailResult2 implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String status;
        private LessonBean lesson;

        public String getStatus() {
            return status;
        }

        public LessonBean getLesson() {
            return lesson;
        }

        public static class LessonBean implements Serializable {

            private List<SentencesBean> sentences;

            public List<SentencesBean> getSentences() {
                return sentences;
            }

            public static class SentencesBean implements Serializable {

                private String text;
                private String audio;

                public String getText() {
                    return text;
                }

                public String getAudio() {
                    return audio;
                }

                /**
                 * Audio is the only field with a setter; all other values stay as parsed.
                 */
                public void setAudio(String audio) {
                    this.audio = audio;
                }
            }
        }
    }
}

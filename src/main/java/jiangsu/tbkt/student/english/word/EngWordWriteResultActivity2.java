/*
 * Word dictation results, shown as the read result rows under another title.
 */
package jiangsu.tbkt.student.english.word;

/**
 * 单词听写结果
 */
public class EngWordWriteResultActivity2 extends EngWordReadResultActivity2 {

    @Override
    protected String titleText() {
        return "单词听写结果";
    }
}

/*
 * Pairs an evaluation's audio URL with its score result; the URL can only be set, while the result
 * can be both set and read.
 */
package jiangsu.tbkt.student.bean;

// 评测的全部结果
public class ChiVoxAllResultBean {

    private String audioUrl;
    private ChiVoxScoreResultBean result;

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public ChiVoxScoreResultBean getResult() {
        return result;
    }

    public void setResult(ChiVoxScoreResultBean result) {
        this.result = result;
    }
}

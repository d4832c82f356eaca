/*
 * Stores one character and its score as strings, with setters only.
 */
package jiangsu.tbkt.student.bean;

// 单个字的得分
public class ChiVoxScoreBean {

    private String charS;
    private String score;

    public void setCharS(String charS) {
        this.charS = charS;
    }

    public void setScore(String score) {
        this.score = score;
    }
}

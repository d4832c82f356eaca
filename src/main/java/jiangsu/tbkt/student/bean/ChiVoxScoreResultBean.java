/*
 * Holds the overall score, which can be read and written, and a per-character score list that can
 * only be set.
 */
package jiangsu.tbkt.student.bean;

import java.util.ArrayList;

// 总分和每个字的得分
public class ChiVoxScoreResultBean {

    private String overall;
    private ArrayList<ChiVoxScoreBean> details;

    public String getOverall() {
        return overall;
    }

    public void setOverall(String overall) {
        this.overall = overall;
    }

    public void setDetails(ArrayList<ChiVoxScoreBean> details) {
        this.details = details;
    }
}

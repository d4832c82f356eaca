/*
 * Holds a list of result items, each a text and its score as strings; the result screens show one
 * row per item.
 */
package jiangsu.tbkt.student.bean.newBean;

import java.io.Serializable;
import java.util.ArrayList;

// 作业结果
public class EngReadResultBean implements Serializable {

    private ArrayList<ItemBean> data;

    public ArrayList<ItemBean> getData() {
        return data;
    }

    public static class ItemBean implements Serializable {

        private String text;
        private String score;

        public String getText() {
            return text;
        }

        public String getScore() {
            return score;
        }
    }
}

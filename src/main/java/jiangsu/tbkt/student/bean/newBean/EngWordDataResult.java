/*
 * Parses the word list reply: through @SerializedName the JSON "data" array fills wordDataBeans,
 * next to the response and status strings.
 */
package jiangsu.tbkt.student.bean.newBean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

// 单词数据
public class EngWordDataResult implements Serializable {

    private String response;
    private String status;
    @SerializedName("data")
    private ArrayList<EngWordDataBean> wordDataBeans;

    public String getStatus() {
        return status;
    }

    public ArrayList<EngWordDataBean> getWordDataBeans() {
        return wordDataBeans;
    }
}

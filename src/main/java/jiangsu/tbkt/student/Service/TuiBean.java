/*
 * Holds a push message's type in a single public string field.
 */
package jiangsu.tbkt.student.Service;

// 推送消息
public class TuiBean {

    public String type;
}

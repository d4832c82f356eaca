/*
 * Wraps the list of classes under the data field, read-only and serializable.
 */
package jiangsu.tbkt.student.bean.newBean;

import java.io.Serializable;
import java.util.List;

// 班级列表
public class ClassListBean implements Serializable {

    private List<ClassBean> data;

    public List<ClassBean> getData() {
        return data;
    }
}

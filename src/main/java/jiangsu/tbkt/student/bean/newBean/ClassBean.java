/*
 * Serializable, read-only holder of a class's numeric id and name.
 */
package jiangsu.tbkt.student.bean.newBean;

import java.io.Serializable;

public class ClassBean implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

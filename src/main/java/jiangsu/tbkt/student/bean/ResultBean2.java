/*
 * Holds a returned file URL in one public field.
 */
package jiangsu.tbkt.student.bean;

public class ResultBean2 {

    public String file_url;
}

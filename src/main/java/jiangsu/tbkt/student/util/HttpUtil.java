/*
 * Declares the HttpUtil class in the util package; it holds no members.
 */
package jiangsu.tbkt.student.util;

public class HttpUtil {
}

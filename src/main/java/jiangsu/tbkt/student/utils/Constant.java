/*
 * Holds shared path string constants, each beginning with a slash.
 */
package jiangsu.tbkt.student.utils;

public class Constant {

    // 错误日志
    public static final String crashInterf = "/system/crash_log";
    // 活动回复
    public static final String huodongInterf = "/huodong/reply";
}

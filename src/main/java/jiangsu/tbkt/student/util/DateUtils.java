/*
 * Formats a Date as text with a caller-chosen SimpleDateFormat pattern, such as minute-precision
 * timestamps via YYYYMMDDHHMM.
 */
package jiangsu.tbkt.student.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static final String YYYYMMDDHHMM = "yyyy-MM-dd HH:mm";

    public static String parseDate2Str(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}

// Stand-in for the platform's KDDateFormatUtils: the date-time format of the user, in a time zone.
package kd.bos.service;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class KDDateFormatUtils {
    public static DateFormat getDateTimeFormat(TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(zone);
        return format;
    }
}

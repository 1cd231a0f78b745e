// Stand-in for the platform's KDDateUtils: date arithmetic in the user's time zone (the JVM's).
package kd.bos.service;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateUtils;

public class KDDateUtils {
    public static TimeZone getUserTimeZone() {
        return TimeZone.getDefault();
    }

    /** The start of today. */
    public static Date today() {
        return DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH);
    }

    /** The start (Monday) of the week that is offset weeks from this one. */
    public static Date getTheWeekStart(int offset) {
        Calendar c = Calendar.getInstance();
        c.setTime(today());
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        c.add(Calendar.WEEK_OF_YEAR, offset);
        return c.getTime();
    }

    /** The first day of the month that is offset months from this one. */
    public static Date getTheMonthStart(int offset) {
        return DateUtils.addMonths(DateUtils.truncate(new Date(), Calendar.MONTH), offset);
    }

    public static Date addMinutes(Date date, int amount) {
        return DateUtils.addMinutes(date, amount);
    }

    public static Date addDays(Date date, int amount) {
        return DateUtils.addDays(date, amount);
    }

    public static Date addMilliseconds(Date date, int amount) {
        return DateUtils.addMilliseconds(date, amount);
    }
}

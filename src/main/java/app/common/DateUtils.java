package app.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    public static String currentTimeString(){
        Date date = new Date();
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. It
        // uses the default time zone, and HH gives a 24-hour clock.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(date);
    }

    public static boolean isSameDay(Date date1, Date date2) {
        if(date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal1.setTime(date1);
            cal2.setTime(date2);
            // Both dates are read in the default time zone. A null on either side returns false.
            return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        } else {
            return false;
        }
    }

    /**
     * The start of the timestamp's day in the default time zone, daylight saving included.
     */
    public static long getDayStart(long timestamp) {
        // One day is 86,400,000 ms, which fits in int arithmetic.
        final long oneDay = 24 * 3600 * 1000;
        TimeZone tz = TimeZone.getDefault();
        long offset = tz.getOffset(timestamp);
        long dayTimestamp = ((timestamp + offset) / oneDay) * oneDay;

        // The offset in force at that midnight, which daylight saving can set apart from the
        // timestamp's. With a +3,600,000 offset, local midnight is 23:00 UTC the previous day.
        long utc2hostTime = tz.getOffset(dayTimestamp - offset);
        return dayTimestamp - utc2hostTime;
    }
}

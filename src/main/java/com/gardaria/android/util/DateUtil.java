/*
 * Date and time helpers built on Calendar, SimpleDateFormat and Joda-Time. The static fixedTime,
 * set by setFixedTime and cleared by clearFixedTime, makes calendarFor, calendarNow, currentMillis
 * and the methods built on them report that instant instead of the clock. Those methods include
 * offsetTime, noonTodayMillis, todayDateTime and isToday. Helpers that call Calendar.getInstance
 * or new Date directly ignore the override. The class also parses compact HHmmss times, formats
 * dates, maps weekdays, and counts days and weeks.
 */
package com.gardaria.android.util;

import android.annotation.SuppressLint;

import com.gardaria.android.R;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.exception.ValidationException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.Weeks;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class DateUtil {
    /**
     * When this is null, the live clock is used. It is static, so setting it affects every caller.
     */
    private static Long fixedTime;

    /**
     * Calendar is lenient by default, so field overflow rolls into the larger field. For example,
     * at 10:50:30, offsetTime(0, 0, 20) gives 11:10:00.000 the same day.
     */
    public static long offsetTime(int days, int hours, int mins) {
        Calendar c = calendarNow();
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) + mins);
        c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY) + hours);
        c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + days);
        return c.getTimeInMillis();
    }

    /**
     * Passing true bypasses fixedTime and reads the real clock.
     */
    public static long getTimeMillis(boolean ignoreFixedTime) {
        return calendarFor(ignoreFixedTime).getTime().getTime();
    }

    public static void setFixedTime(long fixedTimeMillis) {
        fixedTime = fixedTimeMillis;
    }

    public static long noonTodayMillis() {
        Calendar c = calendarNow();
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c.getTimeInMillis();
    }

    public static long currentMillis() {
        return getTimeMillis(false);
    }

    public static void clearFixedTime() {
        fixedTime = null;
    }

    /**
     * Always reads the real clock and formats it in UTC. The text has a literal '+' followed by
     * the milliseconds padded to four digits, so 123 ms appears as "+0123".
     */
    public static String currentIsoTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+'SSSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Returns midnight of that day in the default time zone.
     */
    public static DateTime startOfDay(DateTime dateTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dateTime.getMillis());
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        return new DateTime(c.getTimeInMillis());
    }

    public static DateTime todayDateTime() {
        return new DateTime(currentMillis());
    }

    /**
     * Compares dates only, ignoring time, against calendarNow, so a fixed time is taken into
     * account.
     */
    public static boolean isToday(DateTime dateTime) {
        return org.joda.time.DateTimeComparator.getDateOnlyInstance().compare(dateTime, calendarNow().getTime()) == 0;
    }

    /**
     * Returns right minus left. If either argument is null it returns 0, the same result as for
     * two equal times.
     */
    public static long diffMillis(Long left, Long right) {
        if (left != null && right != null) {
            return right - left;
        }
        return 0;
    }

    /**
     * Returns 23:59:59.999 of that day in the default time zone.
     */
    public static DateTime endOfDay(DateTime dateTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dateTime.getMillis());
        c.set(Calendar.MILLISECOND, 999);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.HOUR_OF_DAY, 23);
        return new DateTime(c.getTimeInMillis());
    }

    /**
     * Null gives "". Otherwise the result is day and month with trailing dots, such as "05.03.".
     */
    public static String formatDayMonth(Long date) {
        if (date == null) {
            return "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.", Locale.getDefault());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);

        return sdf.format(c.getTime());
    }

    public static DateTime noonOf(DateTime dateTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dateTime.getMillis());
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 12);
        return new DateTime(c.getTimeInMillis());
    }

    /**
     * The Calendar uses the German locale, whose week data starts on Monday, and the default time
     * zone. fixedTime replaces the current instant unless ignoreFixedTime is true.
     */
    public static Calendar calendarFor(boolean ignoreFixedTime) {
        Calendar c = Calendar.getInstance(Locale.GERMAN);
        if (fixedTime != null && !ignoreFixedTime) {
            c.setTimeInMillis(fixedTime);
        }
        return c;
    }

    public static int parseTimeSeconds(String time) {
        // After padding, the first six characters are read as HH, MM and SS. For example, "013005"
        // gives 1*3600 + 30*60 + 5 = 5405.
        time = FormatUtil.padToSixDigits(time);
        return Integer.parseInt(time.substring(0, 2)) * 3600 +
                Integer.parseInt(time.substring(2, 4)) * 60 +
                Integer.parseInt(time.substring(4, 6));
    }

    /**
     * Converts a date to a weekday index in which 0 == monday
     */
    public static int weekdayIndex(long date) {
        // Position offset: In Calendar.* 1 == sunday and 2 == monday, in our scheme 0 == monday and 6 == sunday
        int weekdayIndex = dayOfWeek(date) - Calendar.MONDAY;
        // Sunday is DAY_OF_WEEK 1, and 1 - 2 = -1, so it is moved to 6. Monday (2) becomes 0 and
        // Saturday (7) becomes 5.
        if (weekdayIndex == -1) {
            weekdayIndex = 6;
        }
        return weekdayIndex;
    }

    public static Calendar calendarNow() {
        return calendarFor(false);
    }

    @SuppressLint("DefaultLocale")
    public static String formatSeconds(int seconds) {
        // Hours are not wrapped at 24. For example, 3725 gives "01:02:05" and 90000 gives
        // "25:00:00".
        int h = seconds / 3600;
        int m = (seconds % 3600) / 60;
        int s = seconds % 60;
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    public static DateTime addSeconds(DateTime dateTime, int seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dateTime.getMillis());
        c.add(Calendar.SECOND, seconds);

        return new DateTime(c.getTimeInMillis());
    }

    public static int countDaysBetween(DateTime dateTime1, DateTime dateTime2) {
        // Counts whole days with Joda and drops partial days. The result is negative when
        // dateTime2 is earlier.
        return org.joda.time.Days.daysBetween(dateTime1, dateTime2).getDays();
    }

    /**
     * @param date,
     *         the date to be formatted. If date is null, then returns ""
     * @return a string in the format: <br>
     * <pre>
     *                                           Mo. DD.MM.YYYY
     * </pre>
     * <p/>
     */
    public static String formatDayWithName(Long date) {
        return formatDateWithWeekday(date, true);
    }

    public static long parseRfcDate(String dateString) throws ParseException {
        // Parses English day and month names in the form "EEE, dd MMM yyyy HH:mm:ss z". The zone
        // in the text sets the instant, and unparseable input throws ParseException.
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);

        Date date = df.parse(dateString);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getTimeInMillis();
    }

    public static int parseCompactTime(String time) {
        int seconds = 0;
        // Accepts exactly six characters only. Any other length reports a ValidationException and
        // returns 0.
        if (time.length() == 6) {
            seconds = Integer.parseInt(time.substring(0, 2)) * 3600 +
                    Integer.parseInt(time.substring(2, 4)) * 60 +
                    Integer.parseInt(time.substring(4, time.length()));
        } else {
            TrackingLogger.reportException(new ValidationException("timestring.length > 6, not supported"));
        }
        return seconds;
    }

    public static Integer parseTimeToSeconds(String timeStr) {
        // Removes every colon before parsing, so "01:30:05" becomes "013005", which gives 5405
        // seconds.
        String mins = timeStr.replaceAll(":", "");
        return DateUtil.parseTimeSeconds(mins);
    }

    public static String compareTimes(Long currentTime, Long finishData) {
        if (currentTime != null && finishData != null) {
            // Returns "after" when currentTime is later, "before" when it is earlier, and "equal"
            // otherwise. "wrongInput" is returned when either argument is null.
            if ((currentTime.compareTo(finishData) > 0)) {
                return "after";
            } else if ((currentTime.compareTo(finishData) < 0)) {
                return "before";
            } else {
                return "equal";
            }
        } else {
            return "wrongInput";
        }
    }

    public static int countWeeksBetween(DateTime end, DateTime now) {
        if (end != null && now != null) {
            // Counts whole weeks between the noon-normalized days, so 20 days gives 2. If either
            // argument is null, the result is 4.
            return countDaysBetweenNoon(end, now) / 7;
        } else {
            return 4;
        }
    }

    /**
     * @param date,
     *         the date to be formatted. If date is null, then returns ""
     * @return a string in the format: <br>
     * <pre>
     *                                           Mo. DD.MM.YYYY
     * </pre>
     * <p/>
     */
    public static String formatDateWithWeekday(Long date, Boolean showWeekday) {
        if (date == null) {
            return "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);

        StringBuilder sb = new StringBuilder();
        if(showWeekday){
            // The weekday name comes from dayNameResId, is cut to its first two characters, and is
            // followed by ". ".
            sb.append(TranslationUtil.getString(DateUtil.dayNameResId(c.get(Calendar.DAY_OF_WEEK))).substring(0, 2));
            sb.append(". ");
        }

        sb.append(sdf.format(c.getTime()));

        return sb.toString();
    }

    /**
     * @return the day of week for this date value
     */
    public static int dayOfWeek(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    public static int daysBetweenMillis(long zeroMillis, long nowMillis) {
        // Returns whole weeks, not days, between the two local calendar dates. For example, dates
        // 13 days apart give 1.
        return Weeks.weeksBetween(new LocalDate(zeroMillis), new LocalDate(nowMillis))
                .getWeeks();
    }

    /**
     * @return formatted string with hh:mm
     */
    public static String formatHourMinute(DateTime dateTime) {
        // Single-digit hours and minutes get a leading zero, so 9:05 becomes "09:05".
        String hours = String.valueOf(dateTime.getHourOfDay());
        if (hours.length() == 1) {
            hours = "0" + hours;
        }
        String minutes = String.valueOf(dateTime.getMinuteOfHour());
        if (minutes.length() == 1) {
            minutes = "0" + minutes;
        }
        return hours + ":" + minutes;
    }

    public static String formatDate(Long dateTime, String format) {
        if (dateTime == null) {
            return "";
        }
        DateTime dateTimeObj = new DateTime(dateTime);
        // Formats with a Joda pattern in the default zone. A null value gives "".
        return org.joda.time.format.DateTimeFormat.forPattern(format).print(dateTimeObj);
    }

    public static String formatDateWithPattern(DateTime dateTime, String pattern) {
        if (dateTime == null) {
            return "";
        }
        return org.joda.time.format.DateTimeFormat.forPattern(pattern).print(dateTime);
    }

    public static int dayNameResId(int day) {
        // Calendar DAY_OF_WEEK values 1 to 6 map to day_1 to day_6. Every other value, including
        // 7, maps to day_7.
        switch (day) {
            case 1:
                return R.string.day_1;
            case 2:
                return R.string.day_2;
            case 3:
                return R.string.day_3;
            case 4:
                return R.string.day_4;
            case 5:
                return R.string.day_5;
            case 6:
                return R.string.day_6;
            default:
                return R.string.day_7;
        }
    }

    public static String formatDateTime(Long date) {
        return formatDate(date, "dd.MM.yyyy HH:mm");
    }

    public static Date parseIsoDate(String dateString) throws ParseException {
        // Uses the same pattern as currentIsoTimestamp, but no time zone is set, so the text is
        // read in the default zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+'SSSS", Locale.getDefault());
        return format.parse(dateString);
    }

    public static int countDaysBetweenNoon(DateTime start, DateTime end) {
        DateTime startNoon = noonOf(start);
        DateTime endNoon = noonOf(end);
        // Both ends are moved to noon before counting, so the time of day does not matter. For
        // example, Monday 23:00 to Tuesday 01:00 counts as 1 day instead of 0.
        return countDaysBetween(startNoon, endNoon);
    }

}

/*
 * Turns millisecond timestamps into display strings in many fixed patterns and answers questions
 * about the current day and elapsed time. The relative-time helpers (getDistanceTime,
 * getTimeLineTime, getDistanceTimeForList and similar) call isToday or compute the gap from now,
 * then hand off to one of the fixed formatters. Most formatters build a new SimpleDateFormat on
 * each call. The two ThreadLocal formats are shared, one per thread, and are used only by toDate
 * and isToday.
 */
package viva.reader.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance; toDate parses
     * with this full date-time pattern.
     */
    private final static ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    /**
     * A date-only pattern, so isToday can tell whether two instants fall on the same calendar day
     * by comparing their formatted strings.
     */
    private final static ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    public static String getFormatDate(){
        Date da = new Date();
        // Gives a 14-digit string of the current moment, from year to second, with no separators.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        return sdf.format(da);
    }

    /**
     * Compares only the time of day (hour, then minute, then second) in the default time zone and
     * ignores the date, so 23:00 yesterday against 01:00 today returns 1.
     */
    public static int compareTime(long sdate, long edate){
        Calendar startTime = Calendar.getInstance();
        startTime.setTimeInMillis(sdate);
        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(edate);

        int result;
        if(startTime.get(Calendar.HOUR_OF_DAY) > endTime.get(Calendar.HOUR_OF_DAY)){
            result = 1;
        } else if(startTime.get(Calendar.HOUR_OF_DAY) < endTime.get(Calendar.HOUR_OF_DAY)){
            result = -1;
        }else{
            if(startTime.get(Calendar.MINUTE) > endTime.get(Calendar.MINUTE)){
                result = 1;
            } else if(startTime.get(Calendar.MINUTE) < endTime.get(Calendar.MINUTE)){
                result = -1;
            }else{
                if(startTime.get(Calendar.SECOND) > endTime.get(Calendar.SECOND)){
                    result = 1;
                } else if(startTime.get(Calendar.SECOND) < endTime.get(Calendar.SECOND)){
                    result = -1;
                }else{
                    result = 0;
                }
            }
        }
        return result;
    }

    public static boolean isSameDate(long date1, long date2){
        // Starts as true, and any mismatch in year, month or day of month clears it.
        boolean result = true;
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(date1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(date2);

        if(c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)){
            result = false;
        }
        if(c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH)){
            result = false;
        }
        if(c1.get(Calendar.DAY_OF_MONTH) != c2.get(Calendar.DAY_OF_MONTH)){
            result = false;
        }
        return result;
    }

    public static String parserTimeLongToString(long time){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年-MM月dd日-HH时mm分", Locale.getDefault());
        Date date = new Date(time);
        return formatter.format(date);
    }

    public static String parserTimeLongToYmd(long time){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date(time);
        return formatter.format(date);
    }

    public static String parserTimeLongToMD(long time){
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日", Locale.getDefault());
        Date date = new Date(time);
        return formatter.format(date);
    }

    public static String parserFeedBackTimeLongToMD(long time){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        Date date = new Date(time);
        return formatter.format(date);
    }

    public static String parserTimeLongToMDH(long time) {
        // The minutes are printed as a literal 00, so the result shows only the month, day and
        // hour.
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日HH:00",
                Locale.getDefault());
        Date date = new Date(time);
        return formatter.format(date);
    }

    public static String parserTimeLongToYear(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年", Locale.getDefault());
        Date date = new Date(time);
        return formatter.format(date);
    }

    public static String parserTimeLongToHour(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH小时", Locale.getDefault());
        Date date = new Date(time);
        return formatter.format(date);
    }

    public static String parserTimeLongToHM(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date = new Date(time);
        return formatter.format(date);
    }

    public static String parserTimeLongToMDHM(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
        Date date = new Date(time);
        return formatter.format(date);
    }

    public static String parserTimeLongToHMTimeLine(long time){
        SimpleDateFormat formatter = new SimpleDateFormat("HH:00", Locale.getDefault());
        Date date = new Date(time);
        return formatter.format(date);
    }

    public static String getTimeLTQuestion(long time){

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        Date date = new Date(time);
        return formatter.format(date);
    }
    public static String getDistanceTime(long date1) {
        boolean isTody = isToday(date1);
        // Timestamps from today show as hour:minute; any other day shows as month and day.
        return isTody ? parserTimeLongToHM(date1) : parserTimeLongToMD(date1);
    }

    public static String getFeedBackDistanceTime(long date1){
        boolean isTody = isToday(date1);
        return isTody ? parserTimeLongToHM(date1) : parserFeedBackTimeLongToMD(date1);
    }

    public static String getDistanceTimeForButton(long date1) {
        boolean isTody = isToday(date1);
        return isTody ? parserTimeLongToMDH(date1) : parserTimeLongToMD(date1);
    }


    /**
     * Counts whole days by integer division, so 23h59m gives 0 and returns false, and a future
     * updateTime gives a negative diff and also returns false.
     */
    public static boolean isOverOneDay(long updateTime) {
        long currentTime = System.currentTimeMillis();
        long oneDaytime = 24 * 60 * 60 * 1000;
        long diff = currentTime - updateTime;
        long diffDay = diff / oneDaytime;
        if (diffDay >= 1) {
            return true;
        } else {
            return false;
        }
    }

    public static int getHourTime(long date1){
        Date one;
        Date two;
        one = new Date(date1);
        two = new Date(System.currentTimeMillis());
        long time1 = one.getTime();
        long time2 = two.getTime();
        long diff = time2 - time1;

        long day = diff / (24 * 60 * 60 * 1000);
        // Takes the hours beyond whole days, i.e. elapsed hours modulo 24: 26 hours gives day 1
        // and hour 2, so 2 is returned. A result of zero or less, as under one hour, at an exact
        // multiple of 24 hours, or in the future, returns 1.
        long hour = diff / (60 * 60 * 1000) - day * 24;
        if (hour > 0) {
            return (int) hour;
        }
        return 1;
    }

    public static String getTimeLineTime(long time) {
        boolean isTody = isToday(time);
        return isTody ? parserTimeLongToHMTimeLine(time) : parserTimeLongToMDH(time);
    }

    public static boolean isToday(long sdate) {
        boolean b = false;
        Date time = new Date(sdate);
        Date today = new Date();
        if (time != null) {
            // Both sides go through the same shared date-only format, so the test uses the
            // device's default time zone.
            String nowDate = dateFormater2.get().format(today);
            String timeDate = dateFormater2.get().format(time);
            if (nowDate.equals(timeDate))
            {
                b = true;
            }
        }
        return b;
    }
    /**
     * Expects the yyyy-MM-dd HH:mm:ss pattern; a ParseException is swallowed and null is returned.
     */
    public static Date toDate(String sdate) {
        Date time = null;
        try {
            time = dateFormater.get().parse(sdate);
        } catch (ParseException e) {
        }
        return time;
    }

    public static String getDistanceTimeForList(long date1) {
        // A timestamp of 0 is treated as just now rather than as an elapsed time since the epoch.
        if (date1 == 0) {
            return "1分钟内";
        }
        Date one;
        Date two;
        one = new Date(date1);
        two = new Date(System.currentTimeMillis());
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        long time1 = one.getTime();
        long time2 = two.getTime();
        long diff = time2 - time1;
        long l;

        // Splits the gap from now into whole days, leftover hours (0 to 23) and leftover minutes
        // (0 to 59); for example, 3 days and 2 hours gives day 3, hour 2, min 0.
        day = diff / (24 * 60 * 60 * 1000);
        hour = (diff / (60 * 60 * 1000) - day * 24);
        min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        sec = (l = diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

        // Gaps of 1 to 7 days show the day count with the 天前 suffix, and longer gaps show month
        // and day. Gaps under a day with at least one hour show the clock time of date1, for
        // example after 90 minutes. Smaller gaps with whole minutes show that count. A future
        // timestamp gives components of zero or less and falls through to the 1分钟内 string.
        if (day > 0) {
            if (day <= 7) {
                return day + "天前";
            } else if(day > 7){
                return parserTimeLongToMD(date1);
            }
        } else if (hour > 0) {
            if (hour<24) {
                return parserTimeLongToHM(date1);
            }
        } else if (min > 0) {
            return min + "分钟前";
        } else {
            return "1分钟内";
        }
        return "1分钟内";
    }

    public static String parserComicTimeLongToMD(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date(time);
        return formatter.format(date);
    }
    public static String getCurrentTime() {
        // No Locale is passed here, so the device default applies.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

        return sdf.format(new Date());

    }


}

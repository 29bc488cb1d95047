/*
 * Converts between epoch-millisecond timestamps and formatted date text, and derives calendar
 * facts from them: year, month and day numbers, neighbouring days, weeks, months and years, month
 * lengths, and Monday-to-Sunday week bounds. Most methods load a timestamp into a fresh Calendar,
 * shift it, and format the result with a fresh SimpleDateFormat in the device's default time zone
 * and locale. The numeric getters parse the text that timeMillisToDateStr produces.
 * Calendar.DAY_OF_WEEK counts Sunday as 1 through Saturday as 7, and the week methods remap that
 * so Monday begins the week. Every value is local to its call, so no state is shared between
 * calls.
 */
package scale.bt.android.com.fingerprint_lock.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SocTimeUlit {
    /**
     * 时间戳转字符串
     * @param millisecond
     * @param formart
     * @return
     */
    public static String timeMillisToDateStr(long millisecond, String formart){
        Date date = new Date( millisecond );
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // threads; an invalid pattern throws IllegalArgumentException.
        SimpleDateFormat sdf =new SimpleDateFormat(formart);
        return sdf.format(date);
    }

    /**
     * 字符串时间转时间戳
     * @param time
     * @param formart
     * @return millis
     */
    public static long dateStrToTimeMillis(String time, String formart) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formart);
        // parse reads from the start of the text and throws ParseException when the text does not
        // match the pattern; the date is read in the default time zone.
        Date date = simpleDateFormat.parse(time);
        return date.getTime();
    }

    /**
     * 获取当前时间戳的月份值
     * @param millisecond
     * @return
     */
    public static int getMonthOnTimeMillis(long millisecond){
        // Two-digit month text such as 03 parses to 3, so the result runs from 1 to 12, unlike
        // Calendar's 0-based month.
        String month = timeMillisToDateStr(millisecond,"MM");
        return Integer.parseInt(month);
    }

    /**
     * 获取当前时间戳的年份值
     * @param millisecond
     * @return
     */
    public static int getYearOnTimeMillis(long millisecond){
        // The four-digit year text parses straight to an int, e.g. 2024.
        String year = timeMillisToDateStr(millisecond,"yyyy");
        return Integer.parseInt(year);
    }

    /**
     * 获取当前时间戳的天数值
     * @param millisecond
     * @return
     */
    public static int getDateOnTimeMillis(long millisecond){
        // dd gives the day of the month from 1 to 31; text such as 09 becomes 9.
        String day = timeMillisToDateStr(millisecond,"dd");
        return Integer.parseInt(day);
    }

    /**
     * True only when endTime falls on the calendar day exactly seven days after beginTime's day;
     * times of day are ignored because both sides are compared as yyyy-MM-dd text. A begin on
     * March 1 at 23:00 and an end on March 8 at 00:05 gives true, while an end on March 9 gives
     * false.
     */
    public static boolean isOneWeek (long beginTime, long endTime) {
        String weekEnd = SocTimeUlit.timeMillisToDateStr(endTime, "yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(beginTime));
        // Calendar.add rolls over month and year edges, so March 28 plus 7 days is April 4.
        cal.add(Calendar.DATE, 7);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        String tmp = sdf.format(cal.getTime());
        return weekEnd.equals(tmp);
    }

    /**
     * 获取下一天时间
     * @param time
     * @return
     */
    public static String getNextDate( long time){
        // Adds one calendar day rather than a fixed 24 hours and keeps the time of day, so January
        // 31 at 10:00 becomes February 1 10:00:00 of the same year.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(new Date(time));
        cal.add( Calendar.DATE,1);
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(cal.getTime());

    }

    /**
     * 获取下一天时间
     * @param time
     * @return
     */
    public static String getNextDate( long time, String format){
        // Same one-day step as the overload above, rendered with the caller's pattern.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(new Date(time));
        cal.add( Calendar.DATE,1);
        SimpleDateFormat sdf =new SimpleDateFormat(format);
        return sdf.format(cal.getTime());

    }

    /**
     * 获取上一天时间
     * @param time
     * @return
     */
    public static String getLastDate( long time, String format){
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(new Date(time));
        // Subtracting a day crosses month and year edges: a January 1 time yields December 31 of
        // the year before.
        cal.add( Calendar.DATE, -1);
        SimpleDateFormat sdf =new SimpleDateFormat(format);
        return sdf.format(cal.getTime());

    }

    /**
     * 获取下个月时间
     * @param time
     * @return
     */
    public static String getNextMonth( long time){
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(new Date(time));
        // Adding a month keeps the day of month but clamps it to the target month's length:
        // January 31 plus one month gives February 28, or February 29 in a leap year.
        cal.add(Calendar.MONTH,1);
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(cal.getTime());

    }

    /**
     * 获取下个月时间
     * @param time
     * @return
     */
    public static String getNextMonth( long time, String format){
        // Same clamped one-month step as the overload above, rendered with the caller's pattern.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(new Date(time));
        cal.add(Calendar.MONTH,1);
        SimpleDateFormat sdf =new SimpleDateFormat(format);
        return sdf.format(cal.getTime());

    }

    /**
     * 获取上个月时间
     * @param time
     * @return
     */
    public static String getLastMonth( long time, String format){
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(new Date(time));
        // Going back one month clamps the same way, so March 31 becomes February 28 or 29.
        cal.add(Calendar.MONTH,-1);
        SimpleDateFormat sdf =new SimpleDateFormat(format);
        return sdf.format(cal.getTime());

    }

    /**
     * 获取下年时间
     * @param time
     * @return
     */
    public static String getNextYear( long time, String format){
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(new Date(time));
        // February 29, 2024 plus one year clamps to February 28, 2025.
        cal.add(Calendar.YEAR,1);
        SimpleDateFormat sdf =new SimpleDateFormat(format);
        return sdf.format(cal.getTime());

    }

    /**
     * 获取上年时间
     * @param time
     * @return
     */
    public static String getLastYear( long time, String format){
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(new Date(time));
        // Going back one year clamps the leap day the same way.
        cal.add(Calendar.YEAR,-1);
        SimpleDateFormat sdf =new SimpleDateFormat(format);
        return sdf.format(cal.getTime());

    }

    /**
     * 获取下周时间
     * @param time
     * @return
     */
    public static String getNextWeek( long time, String format){
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(new Date(time));
        // Seven calendar days forward, keeping the time of day.
        cal.add(Calendar.DATE,7);
        SimpleDateFormat sdf =new SimpleDateFormat(format);
        return sdf.format(cal.getTime());

    }

    /**
     * 获取上周时间
     * @param time
     * @return
     */
    public static String getLastWeek( long time, String format){
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(new Date(time));
        cal.add(Calendar.DATE,-7);
        SimpleDateFormat sdf =new SimpleDateFormat(format);
        return sdf.format(cal.getTime());

    }

    /**
     * 获取每周的天数
     * @param startTime
     * @param endTime
     * @return
     */
    public static int getDatesCountEveryWeek(long startTime, long endTime){
        int count = 7;
        long nowTime = System.currentTimeMillis();
        // Returns 7 unless the range contains the current instant (start before now and end at or
        // after now). In that case it returns today's Calendar.DAY_OF_WEEK, which counts Sunday as
        // 1, so on a Wednesday the result is 4.
        if(endTime >= nowTime && startTime < nowTime){
            Calendar calendar = Calendar.getInstance();
            count = calendar.get(Calendar.DAY_OF_WEEK) ;
        }
        return count;
    }

    /**
     * 获取每月的天数
     * @param time
     * @return
     */
    public static int getDatesCountEveryMonth(long time){
        int currentMonth = getMonthOnTimeMillis(System.currentTimeMillis());
        int currentYear = getYearOnTimeMillis(System.currentTimeMillis());
        int month = getMonthOnTimeMillis(time);
        int year = getYearOnTimeMillis(time);
        // A timestamp in the current year and month counts only up to today's day of month, e.g.
        // 15 on the 15th. Any other month returns its full length, e.g. 28 for February 2023.
        if(year == currentYear && month == currentMonth){
            return getDateOnTimeMillis(System.currentTimeMillis());
        }else{
            return getDateOfMonth(year, month);
        }
    }

    /**
     * 获取每月的天数
     * @param time
     * @return
     */
    public static int getDatesEveryMonth(long time){
        int month = getMonthOnTimeMillis(time);
        int year = getYearOnTimeMillis(time);
        // Always the full month length, including for the current month.
        return getDateOfMonth(year, month);
    }

    /**
     * 获取每年的月份
     * @param time
     * @return
     */
    public static int getMonthsCountEveryYear(long time){
        int currentYear = getYearOnTimeMillis(System.currentTimeMillis());
        int year = getYearOnTimeMillis(time);
        // In the current year the count is the current month number, e.g. 5 in May; any other
        // year, past or future, returns 12.
        if(year == currentYear){
            return getMonthOnTimeMillis(System.currentTimeMillis());
        }else{
            return 12;
        }
    }

    /**
     * 根据年月获取当月天数
     * @param year
     * @param month
     * @return
     */
    public static int getDateOfMonth (int year, int month) {
        Calendar cal = Calendar.getInstance();
        // clear() drops today's fields so that only year and month are set and the day defaults to
        // 1. Without it, a current day of 31 combined with February would roll into March when the
        // fields are recomputed, and March's length would be reported.
        cal.clear();
        cal.set(Calendar.YEAR, year);
        // The month argument is 1-based while Calendar.MONTH is 0-based, so month 2 becomes 1
        // (February); year 2024 with month 2 yields 29.
        cal.set(Calendar.MONTH, month-1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 根据时间戳获取当月天数
     * @param time
     * @return
     */
    public static int getDateOfMonth (long time) {
        // Splits the timestamp into year and month through the text getters, then repeats the
        // cleared-Calendar lookup of the int overload.
        int year = getYearOnTimeMillis(time);
        int month = getMonthOnTimeMillis(time);
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month-1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取所在年的开始时间戳 单位：秒
     * @param millisecond
     * @return
     */
    public static long getYearStartTime(long millisecond) throws ParseException {
        String year = timeMillisToDateStr(millisecond,"yyyy");
        return dateStrToTimeMillis(year+"", "yyyy-MM-dd HH:mm:ss") / 1000;
    }

    /**
     * 获取所在年的结束时间戳 单位：秒
     * @param millisecond
     * @return
     */
    public static long getYearEndTime(long millisecond) throws ParseException {
        int year = getYearOnTimeMillis(millisecond);
        return dateStrToTimeMillis((year + 1)+"", "yyyy-MM-dd HH:mm:ss") / 1000;
    }

    /**
     * 获取所在天的开始时间戳 单位：秒
     * @param millisecond
     * @return
     */
    public static long getDateStartTime(long millisecond) throws ParseException {
        String data = timeMillisToDateStr(millisecond,"yyyy-MM-dd");
        return dateStrToTimeMillis(data+"", "yyyy-MM-dd HH:mm:ss") / 1000;
    }

    /**
     * 获取所在天的结束时间戳 单位：秒
     * @param millisecond
     * @return
     */
    public static long getDateEndTime(long millisecond) throws ParseException {
        String data = getNextDate(millisecond,"yyyy-MM-dd");
        return dateStrToTimeMillis(data+"", "yyyy-MM-dd HH:mm:ss") / 1000;
    }

    /**
     * 根据时间戳获取每月的开始数 eg:xx.01
     * @param millisecond
     * @return
     */
    public static String getMonthStart(long millisecond){
        // A March timestamp gives 03.01; the day part is fixed text.
        String month = timeMillisToDateStr(millisecond,"MM");
        return month + ".01";
    }

    /**
     * 获取所在月的开始时间戳 单位：秒
     * @param millisecond
     * @return
     */
    public static long getMonthStartTime(long millisecond) throws ParseException {
        String month = timeMillisToDateStr(millisecond,"yyyy-MM");
        return dateStrToTimeMillis(month+"","yyyy-MM-dd HH:mm:ss") / 1000;
    }

    /**
     * 根据时间戳获取每月的结束数 eg：xx.31
     * @param millisecond
     * @return
     */
    public static String getMonthEnd(long millisecond){
        String month = timeMillisToDateStr(millisecond,"MM");
        // The month length comes from getDateOfMonth, so February 2024 gives 02.29 and any April
        // gives 04.30.
        int count = getDateOfMonth(getYearOnTimeMillis(millisecond), getMonthOnTimeMillis(millisecond));
        return month + "." + count;
    }

    /**
     * 获取所在月的结束时间戳 单位：秒
     * @param millisecond
     * @return
     */
    public static long getMonthEndTime(long millisecond) throws ParseException {
        String month = getNextMonth(millisecond,"yyyy-MM");
        return dateStrToTimeMillis(month + "", "yyyy-MM-dd HH:mm:ss") / 1000;
    }

    /**
     * 获取某天所在周的周第一天
     * @param time
     * @return
     */
    public static String getWeekStart( long time, String format) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(new Date( time));
        // Subtracting one maps Monday to Saturday onto 1 to 6 and Sunday onto 0. Sunday is then
        // raised to 7 so that it ends the week instead of starting it.
        int day_of_week = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0)
            day_of_week = 7;
        // Stepping back day_of_week - 1 days lands on Monday and keeps the time of day: Wednesday
        // (3) moves back 2 days, and Sunday (7) moves back 6 days to the Monday before it.
        cal.add( Calendar.DATE, -day_of_week + 1);
        SimpleDateFormat sdf =new SimpleDateFormat(format);
        return sdf.format(cal.getTime());
    }

    /**
     * 某天所在周的星期一起始时间戳
     * @param millisecond
     * @return
     */
    public static long getWeekStartTime(long millisecond) throws ParseException {
        String start = getWeekStart(millisecond,"yyyy-MM-dd");
        return dateStrToTimeMillis(start+"", "yyyy-MM-dd HH:mm:ss") / 1000;
    }

    /**
     * 获取某天所在周的周最后一天
     * @return 某天所在周的星期天
     */
    public static String getWeekEnd( long time, String formart) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(new Date( time));
        int day_of_week = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0)
            day_of_week = 7;
        // Moving forward 7 - day_of_week days lands on Sunday: Wednesday (3) moves ahead 4 days,
        // and a Sunday stays where it is.
        cal.add( Calendar.DATE, -day_of_week + 7);
        SimpleDateFormat sdf =new SimpleDateFormat(formart);
        return sdf.format(cal.getTime());
    }

    /**
     * 某天所在周的星期天结束时间戳
     * @param millisecond
     * @return
     * @throws ParseException
     */
    public static long getWeekEndTime(long millisecond) throws ParseException{
        String edn = getWeekEnd(millisecond,"yyyy-MM-dd");
        long tmp = dateStrToTimeMillis(edn + "", "yyyy-MM-dd HH:mm:ss");
        String nextDate = getNextDate(tmp);
        return dateStrToTimeMillis(nextDate ,"yyyy-MM-dd HH:mm:ss") / 1000;
    }

    /**
     * 使用dayOfWeek的方式返回周几
     * @param millisecond
     * @return
     */
    public static String getWeekNumber(long millisecond){
        String week = null;
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(new Date( millisecond));
        int d = cal.get(Calendar.DAY_OF_WEEK);
        // Calendar only yields these seven DAY_OF_WEEK constants, so one case always matches and
        // week is always reassigned from its null start.
        switch (d){
            case Calendar.MONDAY:
                week = "";
                break;
            case Calendar.TUESDAY:
                week = "";
                break;
            case Calendar.WEDNESDAY:
                week = "";
                break;
            case Calendar.THURSDAY:
                week = "";
                break;
            case Calendar.FRIDAY:
                week = "";
                break;
            case Calendar.SATURDAY:
                week = "";
                break;
            case Calendar.SUNDAY:
                week = "";
                break;
        }
        return week;
    }
}

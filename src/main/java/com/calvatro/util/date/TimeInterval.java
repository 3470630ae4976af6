/*
 * Models a span between two non-null instants and measures it with a Calendar in the default time
 * zone. The static factories snap a base date to the start of its day, week, month or year, shift
 * it by an offset, and pair that start with the last millisecond of the period. The add methods
 * move only the end. The *Differences methods count calendar boundaries crossed, while getWeeks,
 * getDays, getHours and getMinutes count whole elapsed periods after adding one millisecond, so an
 * end at .999 completes its period. The getOccur methods list the start of each day or hour in the
 * span, either as dates or formatted.
 */
package com.calvatro.util.date;

import com.calvatro.util.string.Strings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *
 * @Description 时间间隔类
 */
public class TimeInterval {

    /**
     * Neither end is ever null, because the constructors and setters reject null, but nothing
     * requires from to precede to.
     */
    private Date from;
    private Date to;

    /**
     * 构造指定日期距当前日期 {@code daysOffsetFromBase} 天的一天时间间隔。
     *
     * @param baseDate           基础日期
     * @param daysOffsetFromBase 当前天数的偏移量
     */
    public static TimeInterval newDayInterval(Date baseDate, int daysOffsetFromBase) {
        Calendar cal = Calendar.getInstance();
        // Time is cleared before the offset is added, so the offset counts calendar days rather
        // than 24-hour steps from the base time.
        cal.setTime(baseDate);

        //将时间调整为 0时0分0秒，再偏移 daysOffsetFromBase 天
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, daysOffsetFromBase);

        Date from = cal.getTime();

        // The same calendar, still on the shifted day, is reused, so the end falls on the same day
        // as from; a base at 14:20 with offset -1 yields the previous day, 00:00:00.000 to
        // 23:59:59.999.
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);

        return new TimeInterval(from, cal.getTime());
    }

    /**
     * 构造指定日期距当前日期 {@code weeksOffsetFromBase} 周的周期。
     *
     * @param baseDate              基础日期
     * @param weeksOffsetFromBase   当前周的偏移量
     * @param isMondayFirstDayOfWeek true 表示一周的第一天是周一，false 表示一周的第一天是周日
     */
    public static TimeInterval newWeekInterval(Date baseDate, int weeksOffsetFromBase, boolean isMondayFirstDayOfWeek) {

        Calendar cal = Calendar.getInstance();
        // The week starts on the day asked for, not on the locale's first day.
        cal.setFirstDayOfWeek(isMondayFirstDayOfWeek ? Calendar.MONDAY : Calendar.SUNDAY);
        cal.setTime(baseDate);

        //获取本周的第一天
        cal.set(Calendar.DAY_OF_WEEK, isMondayFirstDayOfWeek ? Calendar.MONDAY : Calendar.SUNDAY);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        //偏移 weeksOffsetFromBase 周
        cal.add(Calendar.WEEK_OF_YEAR, weeksOffsetFromBase);

        Date from = cal.getTime();

        //获取该周的最后一天
        cal.add(Calendar.DAY_OF_MONTH, 6);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);

        return new TimeInterval(from, cal.getTime());
    }

    /**
     * 构造指定日期距当前日期 {@code monthsOffsetFromBase} 月的月周期。
     *
     * @param baseDate                基础日期
     * @param monthsOffsetFromBase    当前月的偏移量
     */
    public static TimeInterval newMonthInterval(Date baseDate, int monthsOffsetFromBase) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(baseDate);

        //获取本月的第一天
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        //获取偏移 monthsOffsetFromBase 月后那个月的第一天
        cal.add(Calendar.MONTH, monthsOffsetFromBase);
        Date from = cal.getTime();

        //获取最后一天的最后一刻
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.MILLISECOND, -1);

        return new TimeInterval(from, cal.getTime());
    }

    /**
     * 构造指定日期距当前日期 {@code yearsOffsetFromNow} 年的年周期。
     *
     * @param baseDate               基础日期
     * @param yearsOffsetFromNow 当前年的偏移量
     */
    public static TimeInterval newYearInterval(Date baseDate, int yearsOffsetFromNow) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(baseDate);

        //获取今年的第一天
        cal.set(Calendar.DAY_OF_YEAR, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        //获取偏移 yearsOffsetFromNow 年后那一年的第一天
        cal.add(Calendar.YEAR, yearsOffsetFromNow);
        Date from = cal.getTime();

        //获取最后一天的最后一刻
        cal.add(Calendar.YEAR, 1);
        cal.add(Calendar.MILLISECOND, -1);

        return new TimeInterval(from, cal.getTime());
    }

    /**
     * Zero-length interval at the current instant.
     */
    public TimeInterval() {
        this(new Date());
    }

    /**
     * Both ends share the same Date object.
     */
    public TimeInterval(Date from) {
        this(from, from);
    }

    public TimeInterval(Date from, Date to) {
        if (from == null)
            throw new NullPointerException("param:from can NOT be null.");
        if (to == null)
            throw new NullPointerException("param:to can NOT be null.");

        this.from = from;
        this.to = to;
    }

    public TimeInterval setFrom(Date from) {
        if (from == null)
            throw new NullPointerException("param:from can NOT be null.");
        this.from = from;
        return this;
    }

    public Date getFrom() {
        return this.from;
    }

    public TimeInterval setTo(Date to) {
        if (to == null)
            throw new NullPointerException("param:to can NOT be null.");
        this.to = to;
        return this;
    }

    public Date getTo() {
        return this.to;
    }

    /**
     * This and the other add methods shift only to; from stays put, so a negative value can move
     * to before from.
     */
    public TimeInterval addYears(int v) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.to);
        cal.add(Calendar.YEAR, v);
        this.to = cal.getTime();
        return this;
    }

    public TimeInterval addMonths(int v) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.to);
        cal.add(Calendar.MONTH, v);
        this.to = cal.getTime();
        return this;
    }

    public TimeInterval addWeeks(int v) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.to);
        cal.add(Calendar.WEEK_OF_YEAR, v);
        this.to = cal.getTime();
        return this;
    }

    public TimeInterval addDays(int v) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.to);
        cal.add(Calendar.DAY_OF_MONTH, v);
        this.to = cal.getTime();
        return this;
    }

    public TimeInterval addHours(int v) {
        // The long constant keeps v * 3600000 from overflowing int. This adds a fixed number of
        // milliseconds, not calendar hours.
        this.to = new Date(this.to.getTime() + v * TimeUtils.TIME_HOUR);
        return this;
    }

    public TimeInterval addMinutes(int v) {
        this.to = new Date(this.to.getTime() + v * TimeUtils.TIME_MINUTE);
        return this;
    }

    public TimeInterval addSeconds(int v) {
        this.to = new Date(this.to.getTime() + v * TimeUtils.TIME_SECOND);
        return this;
    }

    /**
     * 获取时间跨度包含了几个自然年份
     */
    public int getYearDifferences() {
        Calendar cal = Calendar.getInstance();

        cal.setTime(from);
        int fYear = cal.get(Calendar.YEAR);

        cal.setTime(to);
        // The extra millisecond lets an end at the last moment of a year count as reaching the
        // next one; a newYearInterval result gives 1, not 0.
        cal.add(Calendar.MILLISECOND, 1);
        int tYear = cal.get(Calendar.YEAR);

        return tYear - fYear;
    }

    /**
     * 获取时间跨度包含了几个自然月（自然月不考虑每月天数的不同，只认"1月、2月、..."的月份对象）
     */
    public int getMonthDifferences() {
        Calendar cal = Calendar.getInstance();

        cal.setTime(from);
        int fYear = cal.get(Calendar.YEAR);
        int fMonth = cal.get(Calendar.MONTH);//0~11

        cal.setTime(to);
        // For a one-month interval ending at 23:59:59.999 on the last day, the extra millisecond
        // moves to into the next month, so the year*12+month difference is 1.
        cal.add(Calendar.MILLISECOND, 1);
        int tYear = cal.get(Calendar.YEAR);
        int tMonth = cal.get(Calendar.MONTH);//0~11

        return tYear * 12 + tMonth - (fYear * 12 + fMonth);
    }

    /**
     * 获取时间跨度包含了几个周的不同(即已经包含了完整自然周在内的情况，如果结束时间的周包含的部分结果还不满一个自然周时将不计算在内,不到一个自然周的，为 0 个周的差)
     *
     * @param isMondayFirstDayOfWeek true 表示一周的第一天是周一，false 表示一周的第一天是周日
     */
    public int getWeekDifferences(boolean isMondayFirstDayOfWeek) {
        Calendar cal = Calendar.getInstance();
        // Week alignment is always computed on Sunday-start weeks; for Monday-first, stepping back
        // one day first maps Monday through Sunday onto the Sunday just before that Monday.
        cal.setFirstDayOfWeek(Calendar.SUNDAY);

        cal.setTime(from);
        if (isMondayFirstDayOfWeek)
            cal.add(Calendar.DAY_OF_MONTH, -1);
        //该日期修正到本周周日
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // The daylight-saving offset is added so that both ends compare as wall-clock times.
        long fT = cal.getTimeInMillis() + cal.get(Calendar.DST_OFFSET);

        cal.setTime(to);
        if (isMondayFirstDayOfWeek)
            cal.add(Calendar.DAY_OF_MONTH, -1);
        //该日期修正到本周周日
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        long tT = cal.getTimeInMillis() + cal.get(Calendar.DST_OFFSET);

        return (int)((tT - fT) / (7 * TimeUtils.TIME_DAY));
    }

    /**
     * 获取时间跨度包含了几个完整的 7 天周期
     */
    public int getWeeks() {
        // The +1 ms lets a closed span like Monday 00:00 to Sunday 23:59:59.999 count as exactly
        // one week.
        return (int)((this.to.getTime() - this.from.getTime() + 1) / (7 * TimeUtils.TIME_DAY));
    }

    /**
     * 获取时间跨度包含了几个自然日差
     */
    public int getDayDifferences() {
        // From 23:00 one day to 01:00 the next day, both ends clear to midnight one day apart, so
        // the result is 1 even though only 2 hours passed.
        long fT = clearTimePart(from).getTime();
        long tT = clearTimePart(to).getTime();

        // Both ends are midnight, so this counts day boundaries crossed, not elapsed 24-hour
        // periods; rounding absorbs a daylight-saving hour in between.
        return (int)Math.round((tT - fT) / (double) TimeUtils.TIME_DAY);
    }

    /**
     * 获取时间跨度包含了几个完整的 24 小时
     */
    public int getDays() {
        // Integer division truncates, so 47 hours 59 minutes gives 1.
        return (int)((this.to.getTime() - this.from.getTime() + 1) / TimeUtils.TIME_DAY);
    }

    /**
     * 获取时间跨度包含了几个自然小时
     */
    public int getHourDifferences() {
        // Both ends are truncated to the start of their hour, so 10:59 to 11:01 counts as 1 hour
        // difference.
        Calendar cal = Calendar.getInstance();
        cal.setTime(from);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long f = cal.getTimeInMillis();

        cal.setTime(to);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long t = cal.getTimeInMillis();

        return (int)((t - f) / TimeUtils.TIME_HOUR);
    }

    /**
     * 获取时间跨度包含了几个完整的小时
     */
    public int getHours() {
        // Counts elapsed milliseconds, unlike getHourDifferences; 10:59 to 11:01 gives 0.
        return (int)((this.to.getTime() - this.from.getTime() + 1) / TimeUtils.TIME_HOUR);
    }

    /**
     * 获取时间跨度包含了几个自然分钟
     */
    public int getMinuteDifferences() {
        // Seconds and milliseconds are dropped from both ends before subtracting, so 10:00:59 to
        // 10:01:00 gives 1.
        Calendar cal = Calendar.getInstance();
        cal.setTime(from);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long f = cal.getTimeInMillis();

        cal.setTime(to);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long t = cal.getTimeInMillis();

        return (int)((t - f) / TimeUtils.TIME_MINUTE);
    }

    /**
     * 获取时间跨度包含了几个完整的分钟
     */
    public int getMinutes() {
        return (int)((this.to.getTime() - this.from.getTime() + 1) / TimeUtils.TIME_MINUTE);
    }

    /**
     * 获取跨度范围内包含的自然日期，第一个日期为 from 的日期部分（时 分 秒 毫秒 部分全是 0），相邻日期相差一个自然日，
     * 不包含 to 所在的日期。当 from 与 to 在同一天时，返回空列表。
     */
    public List<Date> getOccurDays() {
        long f = clearTimePart(from).getTime();
        long t = clearTimePart(to).getTime();

        //起始日期截除时间部分
        List<Date> ret = new ArrayList<Date>();
        // The strict < leaves out to's own day; from 22:00 on one day to 01:00 two days later
        // yields the two midnights before to's day, and an empty list when both fall on one day.
        for (long i = f; i < t; i = nextDay(i))
            ret.add(new Date(i));
        return ret;
    }

    /**
     * 获取跨度范围内包含的自然日期（包含 to 所在的日期），并按指定格式格式化。
     *
     * @param format 日期模式
     * @return 返回格式化日期列表
     */
    public List<String> getOccurDays(DateFormat format) {
        long f = clearTimePart(from).getTime();
        long t = clearTimePart(to).getTime();

        //起始日期截除时间部分
        List<String> ret = new ArrayList<String>();
        // Here the loop uses <=, so to's day is included and the list is never empty when from's
        // day is not after to's day.
        for (long i = f; i <= t; i = nextDay(i))
            ret.add(format.format(new Date(i)));
        return ret;
    }

    /**
     * 获取跨度范围内包含的自然日期（包含 to 所在的日期），并按指定格式格式化。
     *
     * @param format 日期模式，为空时使用默认格式
     * @return 返回格式化日期列表
     */
    public List<String> getOccurDays(String format) {
        if (Strings.isEmpty(format))
            format = DateFormat.DEFAULT.getFormat();

        long f = clearTimePart(from).getTime();
        long t = clearTimePart(to).getTime();

        //起始日期截除时间部分
        List<String> ret = new ArrayList<String>();
        // A single formatter is built per call and reused for every day in the loop.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        for (long i = f; i <= t; i = nextDay(i))
            ret.add(formatter.format(new Date(i)));
        return ret;
    }

    /**
     * 获取跨度范围内包含的整点时间（包含 to 所在的小时）。
     */
    public List<Date> getOccurHours() {
        long f = clearCalendarFields(from, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND).getTime();
        long t = clearCalendarFields(to, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND).getTime();

        //起始日期截除分、秒、毫秒部分
        List<Date> ret = new ArrayList<Date>();
        // Steps a fixed 3,600,000 ms from the first whole hour through to's hour inclusive; from
        // 10:30 to 12:05 yields 10:00, 11:00 and 12:00.
        for (long i = f; i <= t; i += TimeUtils.TIME_HOUR)
            ret.add(new Date(i));
        return ret;
    }

    /**
     * 获取跨度范围内包含的整点时间（包含 to 所在的小时），并按指定格式格式化。
     *
     * @param format 日期模式
     * @return 返回格式化日期列表
     */
    public List<String> getOccurHours(DateFormat format) {
        long f = clearCalendarFields(from, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND).getTime();
        long t = clearCalendarFields(to, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND).getTime();

        //起始日期截除分、秒、毫秒部分
        List<String> ret = new ArrayList<String>();
        for (long i = f; i <= t; i += TimeUtils.TIME_HOUR)
            ret.add(format.format(new Date(i)));
        return ret;
    }

    /**
     * 获取跨度范围内包含的整点时间（包含 to 所在的小时），并按指定格式格式化。
     *
     * @param format 日期模式，为空时使用默认格式
     * @return 返回格式化日期列表
     */
    public List<String> getOccurHours(String format) {
        if (Strings.isEmpty(format))
            format = DateFormat.DEFAULT.getFormat();

        long f = clearCalendarFields(from, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND).getTime();
        long t = clearCalendarFields(to, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND).getTime();

        //起始日期截除分、秒、毫秒部分
        List<String> ret = new ArrayList<String>();
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        for (long i = f; i <= t; i += TimeUtils.TIME_HOUR)
            ret.add(formatter.format(new Date(i)));
        return ret;
    }

    /**
     * 获取时间间隔的绝对差。
     */
    public Date getAbsInterval() {
        // Orders the two ends so the difference is never negative, whatever order from and to are
        // in.
        Date from = this.to.compareTo(this.from) < 0 ? this.to : this.from;
        Date to = this.to.compareTo(this.from) < 0 ? this.from : this.to;

        // The result is a Date holding a duration in milliseconds, not a point in time; from 10:00
        // to 08:30 gives 5,400,000 ms.
        return new Date(to.getTime() - from.getTime());
    }

    /**
     * 将日期中指定的日历字段复位；小时相关字段置 0，DAY_OF_MONTH 复位为当月 1 日，DAY_OF_YEAR 复位为当年 1 月 1 日。
     */
    public static Date clearCalendarFields(Date date, int... calendarFields) {
        // With no fields given, the same Date instance is returned unchanged.
        if (calendarFields.length <= 0)
            return date;

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        for (int calField : calendarFields) {
            // Any hour-type field resets the hour of day to midnight, so AM_PM and HOUR do not
            // need separate handling.
            if (calField == Calendar.AM_PM || calField == Calendar.HOUR || calField == Calendar.HOUR_OF_DAY)
                cal.set(Calendar.HOUR_OF_DAY, 0);
            else if (calField == Calendar.DAY_OF_MONTH) {
                cal.set(Calendar.DAY_OF_MONTH, 1);
            } else if (calField == Calendar.DAY_OF_YEAR) {
                cal.set(Calendar.MONTH, 0);
                cal.set(Calendar.DAY_OF_MONTH, 1);
            } else
                cal.clear(calField);
        }

        return cal.getTime();
    }

    /**
     * The midnight after the given midnight: 36 hours on lands in the next day even across a
     * daylight-saving change.
     */
    private static long nextDay(long midnight) {
        // Re-clearing the time after jumping 36 hours yields the next midnight whether that day is
        // 23, 24 or 25 hours long.
        return clearTimePart(new Date(midnight + 36 * TimeUtils.TIME_HOUR)).getTime();
    }

    /**
     * 剔除日期中的时间部分，即将"时、分、秒、毫秒"等位置零
     */
    public static Date clearTimePart(Date date) {
        return clearCalendarFields(date, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
    }
}

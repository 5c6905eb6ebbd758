package com.fenrenix.yoko.tools;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Month pager indices and the Sunday-first month grid.
 * Index = (year - BASE_YEAR) * 12 + month (month 0-based), so index 0 is January 1901 and the last
 * of the DurationMonth pages is December 2100. The cells of those grids run from 1900-12-30 to
 * 2101-01-01, the span over which ChineseCalendar's solar formula keeps its accuracy.
 */
public class CalendarTools {
    private static final int BASE_YEAR = 1901;
    public static final int DurationMonth = 200 * 12;

    public static final List<String> dayOfWeekInChinaBrief = Collections.unmodifiableList(Arrays.asList(
            "日", "一", "二", "三", "四", "五", "六"));
    public static final List<String> dayOfWeekInChina = Collections.unmodifiableList(Arrays.asList(
            "周日", "周一", "周二", "周三", "周四", "周五", "周六"));
    /**
     * Two-digit labels, as NETimeView writes months; CalendarActivity reads entries 0 to 8.
     */
    public static final List<String> monthOfYearChina = Collections.unmodifiableList(Arrays.asList(
            "01月", "02月", "03月", "04月", "05月", "06月", "07月", "08月", "09月", "10月", "11月", "12月"));

    public static int getYearFromIndex(int index) {
        return BASE_YEAR + index / 12;
    }

    public static int getMonthFromIndex(int index) {
        return index % 12;
    }

    public static int getIndexFromDate(int year, int month) {
        return (year - BASE_YEAR) * 12 + month;
    }

    public static int getTodayIndex() {
        Calendar today = Calendar.getInstance();
        return getIndexFromDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
    }

    /**
     * The cell at row week, column day (0 = Sunday) of the month's grid, whose row 0 holds the
     * 1st; cells before the 1st or after the last day fall in the neighbouring months. start
     * gives the cell's 00:00:00.000, otherwise its 23:59:59.999.
     */
    public static Date getDateFromIndex(int year, int month, int week, int day, boolean start) {
        GregorianCalendar calendar = new GregorianCalendar(year, month, 1);
        calendar.add(Calendar.DAY_OF_MONTH, week * 7 + day - (calendar.get(Calendar.DAY_OF_WEEK) - 1));
        if (!start) {
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
        }
        return calendar.getTime();
    }

    public static Date getDayOfMonthInDate(int year, int month, int week, int day) {
        return getDateFromIndex(year, month, week, day, true);
    }

    /**
     * Rows of the month's grid: 4 to 6.
     */
    public static int getWeekOfMonth(int year, int month) {
        GregorianCalendar calendar = new GregorianCalendar(year, month, 1);
        int cells = calendar.get(Calendar.DAY_OF_WEEK) - 1 + calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return (cells + 6) / 7;
    }

    public static long getStartOfDayMillis(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getEndOfDayMillis(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getStartOfDayMillis(time));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    public static String getTimeOfDayFromDate(Date date) {
        return getTimeOfDayFromMillisTime(date.getTime());
    }

    /**
     * "HH:mm" in the default time zone.
     */
    public static String getTimeOfDayFromMillisTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return OtherTools.getTwoDigString(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
                + OtherTools.getTwoDigString(calendar.get(Calendar.MINUTE));
    }
}

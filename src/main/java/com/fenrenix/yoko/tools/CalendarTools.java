/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.fenrenix.yoko.tools;
import java.util.Date;
import java.util.List;
public class CalendarTools {
    public static int DurationMonth = 1200;
    public static List<String> dayOfWeekInChina, dayOfWeekInChinaBrife, monthOfYearChina;
    public static int getIndexFromDate(int y, int m) { throw new UnsupportedOperationException("skeleton"); }
    public static int getMonthFromIndx(int i) { throw new UnsupportedOperationException("skeleton"); }
    public static int getYearFromIndx(int i) { throw new UnsupportedOperationException("skeleton"); }
    public static int getTodayIndex() { throw new UnsupportedOperationException("skeleton"); }
    public static int getWeekOfMonth(int y, int m) { throw new UnsupportedOperationException("skeleton"); }
    public static String getTimeOfDayFromDate(Date d) { throw new UnsupportedOperationException("skeleton"); }
    public static String getTimeOfDayFromMillsTime(long t) { throw new UnsupportedOperationException("skeleton"); }
    public static Date getDateFromIndex(int y, int m, int w, int d, boolean start) { throw new UnsupportedOperationException("skeleton"); }
    public static Date getDayOfMonthInDate(int y, int m, int w, int d) { throw new UnsupportedOperationException("skeleton"); }
    public static long getEndOfDayMills(long t) { throw new UnsupportedOperationException("skeleton"); }
    public static long getStartOfDayMills(long t) { throw new UnsupportedOperationException("skeleton"); }
}

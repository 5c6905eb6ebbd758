package com.fenrenix.yoko.tools;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The lunar text shown beside a day of the month grid: the solar term's name on a term day, else
 * the lunar month's name on its first day (闰 before a leap month), else the lunar day (初一 ..
 * 三十). Every text has at least two characters.
 * The lunar month and day come from ICU4J's Chinese calendar. The solar terms are the days (China
 * time, UTC+8) on which the sun's apparent ecliptic longitude reaches a multiple of 15 degrees,
 * from a low-precision solar formula (about 0.01 degree, i.e. some 15 minutes). The codes of a
 * whole Gregorian month are worked out at once and kept, as the month view draws every cell on
 * each frame.
 */
public class ChineseCalendar {
    /**
     * get(CHINESE_DATE) is the code of the day's text, which getChinese turns into the text.
     */
    public static final int CHINESE_DATE = 888;

    // Codes: 1..30 a lunar day; MONTH_CODE + month (1..12), plus LEAP for a leap month, the month's
    // first day; TERM_CODE + k a solar term, k = 0 for 小寒 (longitude 285) .. 23 for 冬至 (270).
    private static final int MONTH_CODE = 100, LEAP = 20, TERM_CODE = 200;
    private static final String[] TERMS = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
            "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降",
            "立冬", "小雪", "大雪", "冬至"};
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT"), CHINA_TIME = TimeZone.getTimeZone("GMT+08:00");

    private static final Map<Integer, int[]> monthCodes = new LinkedHashMap<Integer, int[]>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, int[]> eldest) {
            return size() > 24;
        }
    };
    private static com.ibm.icu.util.ChineseCalendar lunar;

    private final int year, month, day;

    public ChineseCalendar(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int get(int field) {
        if (field != CHINESE_DATE) {
            throw new IllegalArgumentException("field " + field);
        }
        synchronized (monthCodes) {
            int[] codes = monthCodes.get(year * 12 + month);
            if (codes == null) {
                codes = computeMonth(year, month);
                monthCodes.put(year * 12 + month, codes);
            }
            return codes[day - 1];
        }
    }

    public String getChinese(int code) {
        if (code >= TERM_CODE) {
            return TERMS[code - TERM_CODE];
        }
        if (code > MONTH_CODE) {
            int m = (code - MONTH_CODE) % LEAP;
            return (code - MONTH_CODE > LEAP ? "闰" : "") + MONTHS[m - 1] + "月";
        }
        if (code <= 10) {
            return "初" + DIGITS[code - 1];
        }
        if (code < 20) {
            return "十" + DIGITS[code - 11];
        }
        if (code % 10 == 0) {
            return DIGITS[code / 10 - 1] + "十";
        }
        return "廿" + DIGITS[code - 21];
    }

    private static int[] computeMonth(int year, int month) {
        GregorianCalendar date = new GregorianCalendar(GMT);
        date.clear();
        date.set(year, month, 1, 12, 0);
        int[] codes = new int[date.getActualMaximum(Calendar.DAY_OF_MONTH)];
        if (lunar == null) {
            lunar = new com.ibm.icu.util.ChineseCalendar(com.ibm.icu.util.TimeZone.GMT_ZONE);
        }
        for (int i = 0; i < codes.length; i++) {
            // Noon UTC of the civil date, read back in UTC, gives that date's lunar day.
            lunar.setTimeInMillis(date.getTimeInMillis() + i * 86400000L);
            int lunarDay = lunar.get(com.ibm.icu.util.ChineseCalendar.DAY_OF_MONTH);
            codes[i] = lunarDay > 1 ? lunarDay : MONTH_CODE + lunar.get(com.ibm.icu.util.ChineseCalendar.MONTH) + 1
                    + (lunar.get(com.ibm.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1 ? LEAP : 0);
        }
        // Terms 2 * month and 2 * month + 1 fall in this month (early and late).
        for (int k = 2 * month; k <= 2 * month + 1; k++) {
            GregorianCalendar term = new GregorianCalendar(CHINA_TIME);
            term.setTimeInMillis(solarTermMillis(year, k));
            if (term.get(Calendar.YEAR) == year && term.get(Calendar.MONTH) == month) {
                codes[term.get(Calendar.DAY_OF_MONTH) - 1] = TERM_CODE + k;
            }
        }
        return codes;
    }

    /**
     * The instant of solar term k of the year: Newton steps on the sun's apparent longitude, from
     * a guess 15.2 days apart per term.
     */
    private static long solarTermMillis(int year, int k) {
        double target = (285 + 15 * k) % 360;
        GregorianCalendar jan1 = new GregorianCalendar(GMT);
        jan1.clear();
        jan1.set(year, Calendar.JANUARY, 1);
        // Julian day of the guess
        double jd = jan1.getTimeInMillis() / 86400000.0 + 2440587.5 + 5.5 + 15.22 * k;
        for (int i = 0; i < 6; i++) {
            double diff = ((target - apparentLongitude(jd)) % 360 + 540) % 360 - 180;
            jd += diff * 365.2422 / 360;
            if (Math.abs(diff) < 1e-6) {
                break;
            }
        }
        return Math.round((jd - 2440587.5) * 86400000.0);
    }

    /**
     * The sun's apparent ecliptic longitude in degrees at Julian day jd (the usual low-precision
     * series: mean longitude, equation of centre, nutation and aberration).
     */
    private static double apparentLongitude(double jd) {
        double t = (jd - 2451545.0) / 36525;
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        return l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
    }
}

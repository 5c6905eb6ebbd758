/*
 * Checks CalendarTools' month-grid arithmetic against dates built at local midnight, where a grid
 * is rows of seven Sunday-first cells, and checks that the pager's month index converts to year
 * and month and back.
 */
package com.fenrenix.yoko.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarToolsTest {
    /**
     * GregorianCalendar months count from 0, so callers pass Calendar constants. The result is
     * midnight in the default time zone.
     */
    private static Date day(int year, int month, int dayOfMonth) {
        return new GregorianCalendar(year, month, dayOfMonth).getTime();
    }

    @Test
    public void monthGridCells() {
        // September 2024 starts on a Sunday: the 1st is the first cell, row 4 ends on Oct 5.
        assertEquals(day(2024, Calendar.SEPTEMBER, 1), CalendarTools.getDateFromIndex(2024, Calendar.SEPTEMBER, 0, 0, true));
        // Row 4, column 6 is cell 4 × 7 + 6 = 34, and 34 days after Sep 1 is Oct 5.
        assertEquals(day(2024, Calendar.OCTOBER, 5), CalendarTools.getDateFromIndex(2024, Calendar.SEPTEMBER, 4, 6, true));
        // January 2025 starts on a Wednesday: row 0 begins on Dec 29, 2024; the 1st is column 3.
        assertEquals(day(2024, Calendar.DECEMBER, 29), CalendarTools.getDateFromIndex(2025, Calendar.JANUARY, 0, 0, true));
        assertEquals(day(2025, Calendar.JANUARY, 1), CalendarTools.getDayOfMonthInDate(2025, Calendar.JANUARY, 0, 3));
        assertEquals(day(2025, Calendar.JANUARY, 15), CalendarTools.getDateFromIndex(2025, Calendar.JANUARY, 2, 3, true));
        assertEquals(day(2025, Calendar.FEBRUARY, 1), CalendarTools.getDateFromIndex(2025, Calendar.JANUARY, 4, 6, true));
        // No open column (-1): the day before the row, without throwing.
        assertEquals(day(2025, Calendar.JANUARY, 4), CalendarTools.getDayOfMonthInDate(2025, Calendar.JANUARY, 1, -1));
        // The end of a cell is its last millisecond.
        assertEquals(day(2025, Calendar.JANUARY, 16).getTime() - 1, CalendarTools.getDateFromIndex(2025, Calendar.JANUARY, 2, 3, false).getTime());
        // Noon on the 15th must map back to that day's first and last millisecond.
        long noon = day(2025, Calendar.JANUARY, 15).getTime() + 12 * 3600 * 1000L;
        assertEquals(day(2025, Calendar.JANUARY, 15).getTime(), CalendarTools.getStartOfDayMillis(noon));
        assertEquals(day(2025, Calendar.JANUARY, 16).getTime() - 1, CalendarTools.getEndOfDayMillis(noon));
        // Rows: February 2015 (Sunday start, 28 days) 4, January 2025 5, August 2025 (Friday start, 31 days) 6.
        assertEquals(4, CalendarTools.getWeekOfMonth(2015, Calendar.FEBRUARY));
        // January 2025 has 3 blank leading cells and 31 days, 34 cells in all, which needs 5 rows.
        // August 2025 has 5 blank cells and 31 days, 36 cells, which needs 6 rows.
        assertEquals(5, CalendarTools.getWeekOfMonth(2025, Calendar.JANUARY));
        assertEquals(6, CalendarTools.getWeekOfMonth(2025, Calendar.AUGUST));
    }

    @Test
    public void pagerIndexRoundTrip() {
        // Covers every index in the pager's range, checking each one converts to a valid month and
        // back to the same index.
        for (int index = 0; index < CalendarTools.DurationMonth; index++) {
            int year = CalendarTools.getYearFromIndex(index), month = CalendarTools.getMonthFromIndex(index);
            assertTrue(month >= 0 && month < 12);
            assertEquals(index, CalendarTools.getIndexFromDate(year, month));
        }
        // Index 0 is a January.
        assertEquals(Calendar.JANUARY, CalendarTools.getMonthFromIndex(0));
        Calendar today = Calendar.getInstance();
        int todayIndex = CalendarTools.getTodayIndex();
        assertTrue(todayIndex >= 0 && todayIndex < CalendarTools.DurationMonth);
        assertEquals(today.get(Calendar.YEAR), CalendarTools.getYearFromIndex(todayIndex));
        assertEquals(today.get(Calendar.MONTH), CalendarTools.getMonthFromIndex(todayIndex));
    }
}

package com.fenrenix.yoko.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fenrenix.yoko.component.calendar.view.SingleCellRowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ChineseCalendarTest {
    /**
     * The two lunar characters a month-grid row draws beside each of its seven days (each cell
     * draws its day number, then the two characters).
     */
    private static String lunarRow(int year, int month, int line) {
        SingleCellRowView row = SingleCellRowView.newInstance(year, month, line, RuntimeEnvironment.getApplication(), null);
        row.measure(700, 300);
        row.layout(0, 0, 700, 300);
        Canvas canvas = new Canvas(Bitmap.createBitmap(700, 300, Bitmap.Config.ARGB_8888));
        row.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            texts.append(i == 0 ? "" : " ").append(shadow.getDrawnTextEvent(3 * i + 1).text)
                    .append(shadow.getDrawnTextEvent(3 * i + 2).text);
        }
        return texts.toString();
    }

    @Test
    public void monthGridShowsTermsLunarMonthsAndDays() {
        // February 2025, row 0 = Jan 26 .. Feb 1: new year's day (Jan 29, a cell of the previous
        // month) shows its month; the other days their lunar day.
        assertEquals("廿七 廿八 廿九 正月 初二 初三 初四", lunarRow(2025, Calendar.FEBRUARY, 0));
        // Row 1 = Feb 2 .. 8: 立春 on Feb 3.
        assertEquals("初五 立春 初七 初八 初九 初十 十一", lunarRow(2025, Calendar.FEBRUARY, 1));
        // July 2025, row 3 = Jul 20 .. 26: 大暑 on Jul 22, the leap sixth month from Jul 25.
        assertEquals("廿六 廿七 大暑 廿九 三十 闰六 初二", lunarRow(2025, Calendar.JULY, 3));
        // December 2024, row 2 = Dec 15 .. 21: 冬至 on Dec 21.
        assertEquals("十五 十六 十七 十八 十九 二十 冬至", lunarRow(2024, Calendar.DECEMBER, 2));
    }
}

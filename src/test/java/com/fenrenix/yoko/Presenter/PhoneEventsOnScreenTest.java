/*
 * Opens CalendarActivity through TestSupport.openCalendar and checks how phone-calendar rows and
 * the app's own events appear for one day of the shown month. That day sits at week row 1, column
 * 3, and is read back through getMonthDate()[1][3]. The tests look at its month cell, the day list
 * under the cell and the week view. They act through raw touch events and taps on the calendar
 * selector, read what a view draws by capturing Canvas.drawText, and wait with settle, which
 * advances the main looper in 20 ms steps so loads, animations and observer callbacks can run.
 */
package com.fenrenix.yoko.Presenter;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract.Events;
import android.view.MotionEvent;
import android.view.View;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.TestSupport;
import com.fenrenix.yoko.activity.CalendarActivity;
import com.fenrenix.yoko.component.calendar.view.MonthInnerListView;
import com.fenrenix.yoko.component.calendar.view.SingleMonthView;
import com.fenrenix.yoko.database.module.CalendarEntry;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.tools.CalendarTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events of the phone's calendar (the provider stand-in) on the calendar screen. */
@RunWith(RobolectricTestRunner.class)
public class PhoneEventsOnScreenTest {
    private static final long HOUR = 3600000L;
    private CalendarActivity activity;
    private SingleMonthView month;
    private Date day;   // the month grid's week row 1, column 3: always inside the shown month

    @Before
    public void setUp() {
        activity = TestSupport.openCalendar().get();
        month = activity.getCalendarMonthFragment().getCurView();
        // Converts the grid position (row 1, column 3) of the shown year and month into that day's
        // Date at 00:00.
        day = CalendarTools.getDateFromIndex(month.getYear(), month.getMonth(), 1, 3, true);
    }

    @Test
    public void phoneEventsShowInTheDefaultCalendarsCellsAndDayListNotInAnotherBook() {
        CalendarEntry work = new CalendarEntry();
        work.setSummary("Work");
        CalendarPresenter.getInstance().addCalendar(work);
        // Waits until the added Work book exists next to the default, so it can be read at index
        // 1.
        settle(() -> CalendarPresenter.getInstance().getAllCalendar().size() == 2);
        addOwnEvent("lunch", CalendarPresenter.getInstance().getDefaultId(), 12);
        addOwnEvent("gym", CalendarPresenter.getInstance().getAllCalendar().get(1).getLocalId(), 18);
        settle(() -> cellTitles().contains("lunch") && cellTitles().contains("gym"));   // the default shows every book
        // The phone event at 10:00 is inserted only after both own events show.
        insertPhoneEvent("dentist", 10);

        selectBook(1);   // the first book after the default one
        settle(() -> !cellTitles().contains("lunch"));
        // With the Work book selected, the cell keeps only Work's own event: neither the default's
        // lunch nor the phone event.
        assertEquals("[gym]", cellTitles().toString());

        selectBook(0);   // the default calendar
        settle(() -> cellTitles().contains("dentist"));
        // Back on the default, the cell lists the phone event with the own events from both books,
        // here in start-hour order 10, 12, 18.
        assertEquals("[dentist, lunch, gym]", cellTitles().toString());
        Event shown = month.getMonthDate()[1][3].get(0);
        assertTrue(shown.isLocalEvent());
        // The first entry is the phone row, marked local and starting at 10:00 on the chosen day.
        assertEquals(day.getTime() + 10 * HOUR, shown.getTimeBegin().getTime());
        assertTrue(drawnTexts(openDayList()).contains("dentist"));
    }

    @Test
    public void tappingAPhoneEventOpensItInTheSystemCalendar() {
        long id = insertPhoneEvent("dentist", 10);
        settle(() -> cellTitles().contains("dentist"));
        MonthInnerListView list = openDayList();
        settle(() -> drawnTexts(list).contains("dentist"));

        // rows: hours 0..9, the event, hours 11..23
        int top = 10 * activity.getResources().getDimensionPixelSize(R.dimen.Day_Event_List_Of_NoEvent_Height);
        list.scrollTo(0, top);
        float y = top - list.getScrollY() + activity.getResources().getDimensionPixelSize(R.dimen.Day_Event_List_Of_Event_Height) / 2f;
        // The first tap slides the row's buttons in. The 400 ms idle lets that finish before the
        // second tap lands at 5.5/8 of the width.
        tap(list, list.getWidth() / 2f, y);                 // slides the row's buttons in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        tap(list, list.getWidth() * 5.5f / 8, y);           // the first button, which deletes an own event

        // For a phone event that button starts ACTION_VIEW on the provider's event URI instead of
        // deleting, and the row is still there.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(ContentUris.withAppendedId(Events.CONTENT_URI, id), intent.getData());
        assertEquals(1, LocalCalendarPresenter.getInstance().getLocalDayEvents(day).size());   // not deleted
    }

    @Test
    public void aChangeInTheProviderRefreshesTheMonthView() {
        long id = insertPhoneEvent("dentist", 10);
        settle(() -> cellTitles().contains("dentist"));

        ContentValues moved = new ContentValues();
        // A 34-hour offset is 10:00 on the next day, so the event leaves column 3 for column 4 of
        // the same week row.
        moved.put(Events.DTSTART, day.getTime() + 34 * HOUR);
        moved.put(Events.DTEND, day.getTime() + 35 * HOUR);
        activity.getContentResolver().update(ContentUris.withAppendedId(Events.CONTENT_URI, id), moved, null, null);
        settle(() -> !cellTitles().contains("dentist"));
        assertEquals("dentist", month.getMonthDate()[1][4].get(0).getSummary());
    }

    @Test
    public void aPhoneEventWithNoTitleIsDrawnInItsCellAndTheWeekView() {
        insertPhoneEvent(null, 10);
        // Waits until the month data exists and the cell holds the one untitled row.
        settle(() -> month.getMonthDate() != null && month.getMonthDate()[1][3].size() == 1);
        View row = month.getWeekRowItem(1);
        settle(() -> drawnTexts(row).contains(""));   // its empty title beside the circle
        // After switching to week mode, the tap lands on the middle of column 3 of 7 in row 1,
        // which opens the week view checked next.
        activity.getCalendarMonthFragment().switchDayWeek();
        tap(row, row.getWidth() * 3.5f / 7, row.getHeight() / 2f);
        View week = activity.findViewById(R.id.inside_weekview);
        settle(() -> drawnTexts(week).contains(""));
    }

    private void addOwnEvent(String summary, long calendarLocalId, int hour) {
        Event event = new Event();
        event.setSummary(summary);
        event.setType(0);
        event.setLocalCalendarId(calendarLocalId);
        // One-hour own event at the given hour of the chosen day, in the given calendar.
        event.setTimeBegin(new Date(day.getTime() + hour * HOUR));
        event.setTimeEnd(new Date(day.getTime() + (hour + 1) * HOUR));
        event.setIsWholeDayEvent(false);
        event.setReminders("0");
        CalendarPresenter.getInstance().addEvent(event);
    }

    /** Adds an hour-long event at the given hour of the day, as another app would. */
    private long insertPhoneEvent(String title, int hour) {
        ContentValues v = new ContentValues();
        // A null title is stored as a null value, giving an untitled row.
        v.put(Events.TITLE, title);
        v.put(Events.DTSTART, day.getTime() + hour * HOUR);
        v.put(Events.DTEND, day.getTime() + (hour + 1) * HOUR);
        v.put(Events.ALL_DAY, 0);
        v.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri row = activity.getContentResolver().insert(Events.CONTENT_URI, v);
        return ContentUris.parseId(row);
    }

    /** Titles in the day's month cell. */
    private List<String> cellTitles() {
        List<String> titles = new ArrayList<>();
        // Before the month has loaded its data this returns an empty list rather than failing.
        if (month.getMonthDate() != null) {
            for (Event e : month.getMonthDate()[1][3]) titles.add(e.getSummary());
        }
        return titles;
    }

    /** Opens the calendar selector and taps the book in the given slot (0 is the default). */
    private void selectBook(int slot) {
        // Waits until the selector is visible before tapping. A slot's centre is at (slot + 0.5) /
        // 4 of the width, so slot 1 falls at 37.5%.
        activity.findViewById(R.id.activity_calendar_selection).performClick();
        settle(() -> activity.findViewById(R.id.activity_calendar_select_view).getVisibility() == View.VISIBLE);
        View selector = activity.findViewById(R.id.activity_calendar_select_view);
        // slot columns are about a quarter of the width wide
        tap(selector, selector.getWidth() * (slot + 0.5f) / 4, selector.getWidth() * 0.2f);
    }

    /** Taps the day's cell, which opens its week row, and returns the day's list. */
    private MonthInnerListView openDayList() {
        // A month load landing after the tap but before the day pages exist throws in
        // CalendarMonthFragment.notifyUpdate (a first-commit race, left alone): let the loads finish.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) activity.getCalendarMonthFragment().getmThreadPool();
        settle(() -> pool.getActiveCount() == 0);
        View row = month.getWeekRowItem(1);
        // 3.5/7 of the row width is the middle of column 3 out of 7 columns.
        tap(row, row.getWidth() * 3.5f / 7, row.getHeight() / 2f);
        settle(() -> month.getOpenNumber() == 1);
        MonthInnerListView list = activity.getCalendarMonthFragment().getCurrentSingleMonthInnerFragment().getMonthInnerListView();
        // Waits until the list has a width and draws at least one text, so callers can read it
        // right away.
        settle(() -> list.getWidth() > 0 && drawnTexts(list).size() > 0);
        return list;
    }

    private static List<String> drawnTexts(View view) {
        List<String> texts = new ArrayList<>();
        // Bitmap.createBitmap rejects zero sizes, so an unlaid-out view still gets a 1 by 1
        // bitmap. Only drawText(String, float, float, Paint) calls are recorded.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share the same down time and point, with UP 50 ms later. Idling afterwards
        // runs any click work posted to the main looper.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** TestSupport.waitFor, letting the clock run for the screen's animations and layout passes. */
    private static void settle(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            // Each poll advances the main looper's clock by 20 ms before checking, so time-based
            // animations progress while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }
}

/*
 * Exercises LocalCalendarPresenter against CalendarProviderStandIn registered under
 * CalendarContract.AUTHORITY. Rows are written straight through the ContentResolver, as another
 * app would, and read back through getLocalWeekEvents. setUp gives the presenter the application
 * context and an IUpdatable that only counts refreshEvent calls. The tests use that counter to
 * tell when the presenter's provider observer has fired.
 */
package com.fenrenix.yoko.Presenter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import calendarprovider.CalendarProviderStandIn;

import com.fenrenix.yoko.component.calendar.Interface.IUpdatable;
import com.fenrenix.yoko.database.module.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LocalCalendarPresenter against the calendar provider stand-in: its writes, week query and observer. */
@RunWith(RobolectricTestRunner.class)
public class LocalCalendarPresenterTest {
    /**
     * Milliseconds in an hour and in a day; event times below are offsets from week built from
     * these.
     */
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;
    /**
     * Month 4 is May, counting from 0. An offset of n * DAY lands on index n of the array
     * getLocalWeekEvents returns.
     */
    private final long week = new GregorianCalendar(2024, 4, 5).getTimeInMillis();   // a Sunday, 00:00
    private final LocalCalendarPresenter presenter = LocalCalendarPresenter.getInstance();
    private ContentResolver resolver;
    private int refreshes;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        presenter.setContext(RuntimeEnvironment.getApplication());
        presenter.setGeneralUpdateItem(new IUpdatable() {
            public void refreshEvent() { refreshes++; }
            public void updateEvent(Event event) { }
            public void addEvent(Event event) { }
            public void deleteEvent(Event event) { }
        });
    }

    /**
     * Inserts a timed, non-all-day row in the default zone and returns the id parsed from the row
     * URI the insert returns.
     */
    private long insertEvent(String title, long begin, long end) {
        ContentValues v = new ContentValues();
        v.put(Events.TITLE, title);
        v.put(Events.DTSTART, begin);
        v.put(Events.DTEND, end);
        v.put(Events.EVENT_LOCATION, "A");
        v.put(Events.ALL_DAY, 0);
        v.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        return ContentUris.parseId(resolver.insert(Events.CONTENT_URI, v));
    }

    @Test
    public void modifyEventRewritesTheRowAndDeleteEventRemovesIt() throws Exception {
        // Monday 09:00 to 10:00. Idling delivers the insert's change notice, and refreshes is then
        // reset so only the change made by modifyEvent is counted.
        long id = insertEvent("old", week + DAY + 9 * HOUR, week + DAY + 10 * HOUR);
        shadowOf(Looper.getMainLooper()).idle();
        refreshes = 0;

        // Keys are the presenter's field constants and times are millisecond strings. The change
        // moves the row to Wednesday 14:00 to 15:00 and the location to B.
        HashMap<Integer, String> change = new HashMap<>();
        change.put(LocalCalendarPresenter.EventsTitle, "new");
        change.put(LocalCalendarPresenter.EventsStartTime, String.valueOf(week + 3 * DAY + 14 * HOUR));
        change.put(LocalCalendarPresenter.EventsEndTime, String.valueOf(week + 3 * DAY + 15 * HOUR));
        change.put(LocalCalendarPresenter.EventsLocation, "B");
        presenter.modifyEvent(id, change);
        // Polls up to 500 times with 10 ms sleeps, about 5 s, idling the main looper each round so
        // the observer can call refreshEvent.
        for (int i = 0; i < 500 && refreshes == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // The row has left Monday (index 1) and shows once on Wednesday (index 3) under its
        // provider id, as a local, timed event.
        ArrayList<Event>[] days = presenter.getLocalWeekEvents(new Date(week));
        assertEquals(0, days[1].size());
        assertEquals(1, days[3].size());
        Event e = days[3].get(0);
        assertEquals(id, e.getLocalId());
        assertEquals("new", e.getSummary());
        assertEquals("B", e.getLocation());
        assertEquals(week + 3 * DAY + 14 * HOUR, e.getTimeBegin().getTime());
        assertEquals(week + 3 * DAY + 15 * HOUR, e.getTimeEnd().getTime());
        assertTrue(e.isLocalEvent() && !e.getIsWholeDayEvent());

        // Checked without idling: right after deleteEvent every day of the week is already empty.
        presenter.deleteEvent(e);
        for (ArrayList<Event> day : presenter.getLocalWeekEvents(new Date(week))) assertEquals(0, day.size());
    }

    @Test
    public void aChangeInTheProviderRefreshesTheUpdatable() {
        // A bare insert does not refresh by itself. Only idling the main looper delivers the
        // change, and exactly one refresh follows.
        insertEvent("from another app", week + 10 * HOUR, week + 11 * HOUR);
        assertEquals(0, refreshes);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, refreshes);
    }
}

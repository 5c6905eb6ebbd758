/*
 * Exercises the Realm-backed store through its event, calendar and SMS controllers and
 * EventTools.filterByDay. Each test starts from a store built in open() and closed in close().
 * Controller writes are checked only after idle() drains the main looper, while calendar() uses
 * addSynchronously and returns the new row's local id at once. UserInfo is a shared singleton, so
 * tests that log in are undone afterwards: later tests run logged out and push nothing. Events are
 * built with event(), given a repeat rule with repeat(), and compared by their summaries.
 */
package com.fenrenix.yoko.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrenix.yoko.User.UserInfo;
import com.fenrenix.yoko.database.controller.CalendarEntryController;
import com.fenrenix.yoko.database.controller.EventController;
import com.fenrenix.yoko.database.controller.SMSController;
import com.fenrenix.yoko.database.module.CalendarEntry;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.database.module.SMS;
import com.fenrenix.yoko.database.tools.EventTools;
import com.fenrenix.yoko.database.tools.WriteCallback;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The data layer as the app uses it: YOKODatabase on a Realm opened with the presenter's
 * configuration, its controllers, and EventTools.filterByDay. Logged out unless a test logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class YOKODatabaseTest {

    /**
     * Kept so that rowsSurviveClosingTheStore can reopen the same Realm file after closing it.
     */
    private RealmConfiguration config;
    private YOKODatabase db;

    @Before
    public void open() {
        config = new RealmConfiguration.Builder(RuntimeEnvironment.getApplication()).name("user.realm")
                .schemaVersion(1).setModules(new YOKOModules()).migration(new YOKOMigration()).build();
        db = new YOKODatabase(Realm.getInstance(config), "user");
    }

    @After
    public void close() {
        // Releases the Realm instance held by db; a test that reopens the store replaces db, so
        // the newer instance is the one closed here.
        db.close();
        // UserInfo is process-wide, so a login, token or server setting left by one test would
        // make the next test's writes try to push.
        UserInfo.getInstance().setIsLogin(false);
        UserInfo.getInstance().setAccessToken(null);
        System.clearProperty("yoko.server");
    }

    @Test
    public void eventAddNeedsCalendarAndCompleteRepeatRule() {
        long cal = calendar("work");
        // cal + 1 is the id after the only calendar this test adds; the assertion expects the
        // event given it to be refused.
        add(event("no calendar", cal + 1, jul(17, 9), jul(17, 10)));
        // This event and the next each leave out one half of the repeat rule, the start date or
        // the interval; only the event with both is stored.
        add(repeat(event("no start", cal, jul(17, 9), jul(17, 10)), 0, 1, null, null));
        add(repeat(event("no interval", cal, jul(17, 9), jul(17, 10)), 0, null, jul(17, 0), null));
        add(repeat(event("ok", cal, jul(17, 9), jul(17, 10)), 0, 1, jul(17, 0), null));
        assertEquals(Collections.singletonList("ok"), summaries(db.getEventController().findAll()));
    }

    @Test
    public void softDeletedEventIsHidden() {
        EventController events = db.getEventController();
        Event lunch = add(event("lunch", calendar("home"), jul(17, 12), jul(17, 13)));
        // The event is inside the window before the deletion, so the zero counts below come from
        // the deletion itself.
        assertEquals(1, events.findByTimeInterval(jul(17, 0), jul(18, 0), 0).size());
        events.deleteByEvent(lunch, null);
        idle();
        assertEquals(0, events.findAll().size());
        assertEquals(0, events.findByTimeInterval(jul(17, 0), jul(18, 0), 0).size());
        // kept with status 0 until the server confirms the deletion
        assertEquals(Integer.valueOf(0), events.findEventByLocalId(lunch.getLocalId()).getStatus());
    }

    @Test
    public void dayEventsFollowWindowAndRepeatRules() {
        long cal = calendar("home");
        // 2024-07-17 is a Wednesday
        add(event("single", cal, jul(17, 10), jul(17, 11)));
        // Ends exactly at the window's start, so it falls outside the window.
        add(event("ended at midnight", cal, jul(16, 9), jul(17, 0)));
        add(event("next day", cal, jul(18, 10), jul(18, 11)));
        // Stepping 2 days from the 7th lands on the 17th (10 days on) but not on the 18th (11 days
        // on).
        add(repeat(event("every 2 days", cal, jul(7, 8), jul(7, 9)), 0, 2, jul(7, 8), null));
        // Its repeat end on the 15th lies before the window, so it is not even returned as a
        // candidate.
        add(repeat(event("expired", cal, jul(1, 8), jul(1, 9)), 0, 1, jul(1, 8), jul(15, 8)));
        add(repeat(event("starts tomorrow", cal, jul(18, 8), jul(18, 9)), 0, 1, jul(18, 8), null));
        Event wednesdays = repeat(event("wednesdays", cal, jul(3, 8), jul(3, 9)), 1, 1, jul(3, 8), null);
        // Bit 3 of the repeat value is the one the assertions pair with events on Wednesdays.
        wednesdays.setRepeatValue(1L << 3);
        add(wednesdays);
        // Same weekday, but every second week from the 10th: the 17th is one week on, so this is
        // an off week.
        Event fortnightly = repeat(event("fortnightly", cal, jul(10, 8), jul(10, 9)), 1, 2, jul(10, 8), null);
        fortnightly.setRepeatValue(1L << 3);
        add(fortnightly);
        Date march17 = at(2024, 3, 17, 8);
        Event monthly = repeat(event("17th monthly", cal, march17, at(2024, 3, 17, 9)), 2, 1, march17, null);
        // Bit 16 is the one the assertions expect to match the 17th.
        monthly.setRepeatValue(1L << 16);
        add(monthly);
        Date lastYear = at(2023, 7, 17, 8);
        add(repeat(event("yearly", cal, lastYear, at(2023, 7, 17, 9)), 3, 1, lastYear, null));
        EventController events = db.getEventController();

        // The window query returns events whose repeat range covers the day, including the
        // off-week fortnightly one; only filterByDay, below, drops it.
        List<Event> window = events.findByTimeInterval(jul(17, 0), jul(18, 0), 0);
        assertEquals(Arrays.asList("17th monthly", "every 2 days", "fortnightly", "single", "wednesdays",
                "yearly"), sorted(summaries(window)));
        assertEquals(Arrays.asList("17th monthly", "every 2 days", "single", "wednesdays", "yearly"),
                sorted(summaries(EventTools.filterByDay(events.findByTimeInterval(
                        jul(17, 0), jul(18, 0), 0), jul(17, 0)))));
        // On the 18th the every-2-days event is 11 days on and drops out; passing cal instead of 0
        // still finds both events, since every event here is in that one calendar.
        assertEquals(Arrays.asList("next day", "starts tomorrow"),
                sorted(summaries(EventTools.filterByDay(events.findByTimeInterval(
                        jul(18, 0), jul(19, 0), cal), jul(18, 0)))));
    }

    @Test
    public void failedCalendarPushLeavesItDirty() throws InterruptedException {
        // The server property points at a local port so that the push fails; the login and token
        // make the controller attempt it.
        System.setProperty("yoko.server", "http://127.0.0.1:1");
        UserInfo.getInstance().setAccessToken("token");
        UserInfo.getInstance().setIsLogin(true);
        CalendarEntryController calendars = db.getCalendarEntryController();
        CalendarEntry work = new CalendarEntry();
        work.setSummary("work");
        calendars.add(work, null);
        // Right after add, before the looper runs, no row is dirty yet.
        assertEquals(0, calendars.findDirtyCalendarEntry().size());
        idle();
        // Polls for up to 500 rounds of 10 ms, about five seconds, because the failed push reports
        // back asynchronously.
        for (int i = 0; i < 500 && calendars.findDirtyCalendarEntry().size() == 0; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(Collections.singletonList("work"), summaries(calendars.findDirtyCalendarEntry()));
        // so is a deletion whose push fails
        calendars.deleteByCalendarEntry(calendars.findByLocalId(work.getLocalId()), null);
        for (int i = 0; i < 500 && calendars.findDirtyCalendarEntry().size() == 0; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(Collections.singletonList("work"), summaries(calendars.findDirtyCalendarEntry()));
    }

    @Test
    public void eventWrittenLoggedOutWaitsForTheNextPush() {
        add(event("offline", calendar("home"), jul(17, 9), jul(17, 10)));
        // While logged out (close() resets the login), the event is stored dirty, waiting for a
        // later push.
        assertEquals(Collections.singletonList("offline"), summaries(db.getEventController().findDirtyEvent()));
    }

    @Test
    public void updateClearsARemovedRepeatEndAndWritesToARemovedRowReportAnError() {
        long cal = calendar("home");
        EventController events = db.getEventController();
        // The copy constructor gives an Event apart from the one add() stored, so changing it
        // touches no stored row before update().
        Event daily = new Event(add(repeat(event("daily", cal, jul(1, 8), jul(1, 9)), 0, 1, jul(1, 8), jul(5, 8))));
        daily.setRepeatDateEnd(null);
        events.update(daily, null);
        idle();
        // A null repeat end passed to update() replaces the stored end rather than being skipped.
        assertNull(events.findEventByLocalId(daily.getLocalId()).getRepeatDateEnd());

        Recorder updates = new Recorder();
        // Copied before clearAll, so the home entry still holds its fields after its row is gone.
        CalendarEntry home = new CalendarEntry(db.getCalendarEntryController().findByLocalId(cal));
        events.clearAll();
        events.update(daily, updates);
        events.deleteByEvent(daily, updates);
        db.getCalendarEntryController().clearAll();
        // All three writes target removed rows: the event update, the event delete and this
        // calendar update each report onError, and none reports onComplete.
        db.getCalendarEntryController().update(home, updates);
        idle();
        assertEquals(0, updates.done.size());
        assertEquals(3, updates.errors.size());
    }

    @Test
    public void repeatsCountDaysAndWeeksAcrossADaylightSavingChange() {
        TimeZone host = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));   // clocks go forward on 31 March 2024
        try {
            long cal = calendar("home");
            // Begins the day before the clock change: the 1st is two calendar days on but only 47
            // elapsed hours, so a count of whole 24-hour spans would give one.
            add(repeat(event("every 2 days", cal, at(2024, 3, 30, 8), at(2024, 3, 30, 9)), 0, 2, at(2024, 3, 30, 8), null));
            Event fortnightly = repeat(event("fortnightly", cal, at(2024, 3, 27, 8), at(2024, 3, 27, 9)),
                    1, 2, at(2024, 3, 27, 8), null);   // Wednesdays
            fortnightly.setRepeatValue(1L << 3);
            add(fortnightly);
            EventController events = db.getEventController();
            // On the 1st only the 2-day event is due; on the 10th, 14 days after the fortnightly
            // event's start on the 27th, only the fortnightly one is due.
            for (int day : new int[] {1, 10}) {
                // at() reads the default zone when called, so these day bounds are Berlin
                // midnights.
                Date begin = at(2024, 4, day, 0);
                assertEquals(Collections.singletonList(day == 1 ? "every 2 days" : "fortnightly"), summaries(
                        EventTools.filterByDay(events.findByTimeInterval(begin, at(2024, 4, day + 1, 0), 0), begin)));
            }
        } finally {
            // Restores the host zone so that later tests build their dates in it.
            TimeZone.setDefault(host);
        }
    }

    @Test
    public void deletedCalendarMovesItsEventsToTarget() {
        CalendarEntryController calendars = db.getCalendarEntryController();
        long work = calendar("work");
        long home = calendar("home");
        Event meeting = add(event("meeting", work, jul(17, 9), jul(17, 10)));
        // The three-argument delete takes a target calendar id: the event's local calendar id is
        // rewritten to home, and only home remains.
        calendars.deleteByCalendarEntry(calendars.findByLocalId(work), home, null);
        idle();
        Event moved = db.getEventController().findEventByLocalId(meeting.getLocalId());
        assertEquals(Long.valueOf(home), moved.getLocalCalendarId());
        assertEquals(Collections.singletonList("home"), summaries(calendars.findAll()));
    }

    @Test
    public void smsAddUpdateDeleteClear() {
        SMSController sms = db.getSmsController();
        sms.add(sms("1", "hello"), null);
        sms.add(sms("2", "bye"), null);
        // Tag 1 gets its body replaced, and tag 3, never added, is stored anyway, so update
        // inserts a missing tag.
        sms.update(sms("1", "hello again"), null);
        sms.update(sms("3", "new"), null);
        // Removes tag 2 even though the body given here is null.
        sms.delete(sms("2", null), null);
        idle();
        List<String> bodies = new ArrayList<>();
        for (SMS s : sms.findAll()) {
            bodies.add(s.getTag() + ":" + s.getBody());
        }
        assertEquals(Arrays.asList("1:hello again", "3:new"), bodies);
        sms.clearAll();
        idle();
        assertEquals(0, sms.findAll().size());
    }

    @Test
    public void rowsSurviveClosingTheStore() {
        long cal = calendar("home");
        Event dinner = add(event("dinner", cal, jul(17, 19), jul(17, 21)));
        db.getSmsController().add(sms("1", "hello"), null);
        idle();
        db.close();
        // Reopens the same file with the same configuration, so the rows below must come back from
        // storage.
        db = new YOKODatabase(Realm.getInstance(config), "user");
        assertEquals("home", db.getCalendarEntryController().findByLocalId(cal).getSummary());
        Event stored = db.getEventController().findEventByLocalId(dinner.getLocalId());
        // A different object shows that the row was read back rather than the added instance being
        // returned.
        assertNotSame(dinner, stored);
        assertEquals(jul(17, 19), stored.getTimeBegin());
        assertEquals("dinner", stored.getSummary());
        assertEquals("hello", db.getSmsController().findAll().get(0).getBody());
    }

    /** The row is stored when addSynchronously returns. */
    private long calendar(String summary) {
        CalendarEntry entry = new CalendarEntry();
        entry.setSummary(summary);
        return db.getCalendarEntryController().addSynchronously(entry, null);
    }

    private Event add(Event event) {
        db.getEventController().add(event, null);
        // add() writes through the main looper, so the row exists only after idle(); the event is
        // returned so callers can read the local id it was given.
        idle();
        return event;
    }

    private static Event event(String summary, long cal, Date begin, Date end) {
        Event event = new Event();
        event.setSummary(summary);
        event.setLocalCalendarId(cal);
        event.setTimeBegin(begin);
        event.setTimeEnd(end);
        return event;
    }

    /**
     * Sets freq, interval, start and end exactly as given, nulls included, so a test can leave one
     * part of the rule out.
     */
    private static Event repeat(Event event, Integer freq, Integer interval, Date start, Date end) {
        event.setRepeatFreq(freq);
        event.setRepeatInterval(interval);
        event.setRepeatDateStart(start);
        event.setRepeatDateEnd(end);
        return event;
    }

    private static SMS sms(String tag, String body) {
        SMS sms = new SMS();
        sms.setTag(tag);
        sms.setBody(body);
        sms.setDate(1L);
        sms.setAddress("10086");
        return sms;
    }

    private static Date jul(int day, int hour) {
        return at(2024, 7, day, hour);
    }

    private static Date at(int year, int month, int day, int hour) {
        // GregorianCalendar counts months from 0, so month - 1 lets callers pass 7 for July; the
        // zone is the default at the moment of the call.
        return new GregorianCalendar(year, month - 1, day, hour, 0).getTime();
    }

    /**
     * Rows that are not Events are cast to CalendarEntry, so any other row type fails with a
     * ClassCastException.
     */
    private static List<String> summaries(List<?> rows) {
        List<String> summaries = new ArrayList<>();
        for (Object row : rows) {
            summaries.add(row instanceof Event ? ((Event) row).getSummary()
                    : ((CalendarEntry) row).getSummary());
        }
        return summaries;
    }

    private static List<String> sorted(List<String> list) {
        // Sorts in place and returns the same list, so it can wrap a call.
        Collections.sort(list);
        return list;
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("rawtypes")
    private static class Recorder implements WriteCallback {
        final List<Object> done = new ArrayList<>();
        final List<Throwable> errors = new ArrayList<>();

        public void onComplete(Object data) { done.add(data); }
        public void onError(Throwable error) { errors.add(error); }
        public void onServiceSyncComplete(Object data) { }
        public void onServiceSyncError(Throwable error) { }
    }
}

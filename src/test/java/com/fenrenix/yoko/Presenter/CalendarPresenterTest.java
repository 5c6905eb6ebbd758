/*
 * Drives the CalendarPresenter obtained from getInstance through init, calendar and event edits,
 * quick add and day queries against a new AppServer for each test, and checks results through the
 * presenter's own getters. setUp starts the server and publishes its address as the yoko.server
 * property before UserInfo is initialised. tearDown stops the server and clears the property
 * again. Asynchronous work is awaited with TestSupport.idle or waitFor, and the init helper turns
 * the listener-based initCalendarPresenter into a blocking true or false.
 */
package com.fenrenix.yoko.Presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.fenrenix.yoko.TestSupport.idle;
import static com.fenrenix.yoko.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.fenrenix.yoko.TestSupport;
import com.fenrenix.yoko.User.UserInfo;
import com.fenrenix.yoko.component.calendar.Interface.IUpdatable;
import com.fenrenix.yoko.database.YOKOMigration;
import com.fenrenix.yoko.database.YOKOModules;
import com.fenrenix.yoko.database.module.CalendarEntry;
import com.fenrenix.yoko.database.module.Event;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.AppServer;

/** CalendarPresenter as LoginActivity and the calendar screens use it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CalendarPresenterTest {
    /**
     * Phone number passed to TestSupport.logInByPhone when a test needs a logged-in user.
     */
    private static final String PHONE = "13800138000";
    /**
     * JUnit builds a new test instance per test method, so each test gets its own server.
     */
    private final AppServer server = new AppServer();
    private final CalendarPresenter presenter = CalendarPresenter.getInstance();

    @Before
    public void setUp() throws Exception {
        // The address returned by start() is kept in a system property for the length of one test,
        // and tearDown removes it.
        System.setProperty("yoko.server", server.start());
        UserInfo.getInstance().initUserInfo(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("yoko.server");
    }

    @Test
    public void loggedOutInitMakesOneDefaultCalendar() {
        // A second init must not add another default: after both calls exactly one calendar
        // exists.
        assertTrue(init());
        assertTrue(init());
        idle();
        assertEquals(1, presenter.getAllCalendar().size());
        CalendarEntry primary = presenter.getAllCalendar().get(0);
        // That single calendar is flagged primary, and its local id is what getDefaultId reports.
        assertTrue(primary.getPrimary());
        assertEquals(primary.getLocalId(), presenter.getDefaultId());
    }

    @Test
    public void loggedInInitPushesAndPullsTheServersCalendars() throws Exception {
        // Logged in, so this init talks to the server instead of staying local.
        TestSupport.logInByPhone(server, PHONE);
        assertTrue(init());
        presenter.addCalendar(calendar("Work"));
        // The default stays at index 0 and Work at index 1. A non-null calendarId on both means
        // each was pushed and given a server id.
        waitFor(() -> presenter.getAllCalendar().size() == 2
                && presenter.getAllCalendar().get(0).getCalendarId() != null
                && presenter.getAllCalendar().get(1).getCalendarId() != null);
        long work = presenter.getAllCalendar().get(1).getLocalId();
        presenter.addEvent(event("Gym", work, day(2024, 2, 13, 18)));
        presenter.addEvent(event("Swim", work, day(2024, 2, 13, 7)));
        // Waits until every event of 13 March in Work has a server id, meaning both adds were
        // pushed.
        waitFor(() -> presenter.getDayEvent(day(2024, 2, 13, 0).getTime(), work).stream().allMatch(e -> e.getId() != null));
        Event added = presenter.getDayEvent(day(2024, 2, 13, 0).getTime(), work).get(0);
        // A pushed event is left with sync_block 0.
        assertEquals(0, (int) added.getSync_block());
        // The sync token held in UserInfo must also be persisted in the default SharedPreferences
        // under SYNC_TOKEN.
        assertEquals(UserInfo.getInstance().getSyncToken(), prefs().getString(UserInfo.SYNC_TOKEN, null));

        // a new install: empty store, a default made offline, then a sync adopts the server's default
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder(RuntimeEnvironment.getApplication())
                .name(UserInfo.getInstance().getUserId() + ".realm").schemaVersion(1)
                .setModules(new YOKOModules()).migration(new YOKOMigration()).build());
        // Opens the logged-in user's store, named after the user id, with the app's schema
        // version, modules and migration. It then empties events and calendars in one transaction
        // to mimic a new install.
        realm.executeTransaction(r -> {
            r.clear(Event.class);
            r.clear(CalendarEntry.class);
        });
        realm.close();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, the next init must still succeed and create a default calendar
        // locally. Its local id is kept in offlineDefault.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertTrue(init());
        shadowOf(manager).setActiveNetworkInfo(network);
        long offlineDefault = presenter.getDefaultId();
        // Online again, this init syncs. The offline default keeps its local id but gains a server
        // id, Work comes back at index 1, and both of its events are pulled.
        assertTrue(init());
        idle();
        assertEquals(2, presenter.getAllCalendar().size());
        CalendarEntry primary = presenter.getAllCalendar().get(0);
        assertEquals(offlineDefault, primary.getLocalId());
        assertEquals(offlineDefault, presenter.getDefaultId());
        assertNotNull(primary.getId());
        assertEquals("Work", presenter.getAllCalendar().get(1).getSummary());
        List<Event> pulled = presenter.getDayEvent(day(2024, 2, 13, 0).getTime(),
                presenter.getAllCalendar().get(1).getLocalId());
        assertEquals(2, pulled.size());
        // One pulled event carries the same server id as the event pushed before the wipe.
        assertTrue(pulled.stream().anyMatch(e -> e.getId().equals(added.getId())));
    }

    @Test
    public void deleteCalendarMovesItsEventsToTheDefault() {
        assertTrue(init());
        presenter.addCalendar(calendar("Work"));
        idle();
        CalendarEntry work = presenter.getAllCalendar().get(1);
        presenter.addEvent(event("Meeting", work.getLocalId(), day(2024, 2, 13, 10)));
        // Deleting right after addEvent, with no idle in between, still moves the event to the
        // default calendar.
        presenter.deleteCalendar(work);
        idle();
        assertEquals(1, presenter.getAllCalendar().size());
        List<Event> moved = presenter.getDayEvent(day(2024, 2, 13, 0).getTime(), presenter.getDefaultId());
        assertEquals("Meeting", moved.get(0).getSummary());
    }

    @Test
    public void quickAddMoveToTomorrowAndWeeklyRepeat() throws Exception {
        assertTrue(init());
        List<Event> notified = new ArrayList<>();
        // Collects every event the presenter reports through updateEvent or addEvent, in call
        // order.
        presenter.setGeneralUpdateItem(new IUpdatable() {
            public void refreshEvent() { }
            public void updateEvent(Event event) { notified.add(event); }
            public void addEvent(Event event) { notified.add(event); }
            public void deleteEvent(Event event) { }
        });
        // Wednesday 13 March 2024
        presenter.quickAdd(event("All day", presenter.getDefaultId(), null), day(2024, 2, 13, 15), false);
        // With false, the 15:00 time is dropped and the event covers 13 March 00:00 to 14 March
        // 00:00 as a whole-day event. With true, it starts at 9:00 and is not whole-day.
        presenter.quickAdd(event("At nine", presenter.getDefaultId(), null), day(2024, 2, 13, 9), true);
        idle();
        assertEquals(2, notified.size());
        assertEquals(day(2024, 2, 13, 0), notified.get(0).getTimeBegin());
        assertEquals(day(2024, 2, 14, 0), notified.get(0).getTimeEnd());
        assertTrue(notified.get(0).getIsWholeDayEvent());
        assertEquals(day(2024, 2, 13, 9), notified.get(1).getTimeBegin());
        assertFalse(notified.get(1).getIsWholeDayEvent());

        // The shifted event is reported as a third notification, with begin and end each moved by
        // exactly 86400000 ms (one day).
        presenter.moveToTomorrow(notified.get(1));
        idle();
        assertEquals(day(2024, 2, 14, 9), notified.get(2).getTimeBegin());
        assertEquals(notified.get(1).getTimeEnd().getTime() + 86400000L, notified.get(2).getTimeEnd().getTime());

        // Starts Wednesday 6 March at 20:00 with a repeat start of 6 March 00:00, frequency 1,
        // interval 1 and bit 3 of the repeat value set. It is expected on the 13th and 20th but
        // not the 21st.
        Event weekly = event("Weekly", presenter.getDefaultId(), day(2024, 2, 6, 20));
        weekly.setRepeatFreq(1);
        weekly.setRepeatInterval(1);
        weekly.setRepeatValue(1L << 3);
        weekly.setRepeatDateStart(day(2024, 2, 6, 0));
        presenter.addEvent(weekly);
        idle();
        // the month grid's week 2, day 3 of March 2024 is Wednesday the 13th; pool threads ask too
        assertEquals(2, presenter.getDayEvent(2024, 2, 2, 3, 0).size());
        AtomicReference<List<Event>> fromPool = new AtomicReference<>();
        // Queries from a plain thread, not the main looper, and joins it before reading the
        // result.
        Thread pool = new Thread(() -> fromPool.set(presenter.getDayEvent(day(2024, 2, 20, 0).getTime(), 0)));
        pool.start();
        pool.join();
        assertEquals("Weekly", fromPool.get().get(0).getSummary());
        assertEquals(1, fromPool.get().size());
        assertEquals(0, presenter.getDayEvent(day(2024, 2, 21, 0).getTime(), 0).size());
    }

    /**
     * Blocks until either listener callback has fired, returning true for finish and false for
     * fail.
     */
    private boolean init() {
        AtomicReference<Boolean> result = new AtomicReference<>();
        presenter.initCalendarPresenter(new ICalendarPresenterInitListener() {
            public void onCalendarInitFinish() { result.set(true); }
            public void onCalendarInitFail(Exception e) { result.set(false); }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    private static CalendarEntry calendar(String summary) {
        CalendarEntry calendar = new CalendarEntry();
        calendar.setSummary(summary);
        return calendar;
    }

    /**
     * With a null begin no time fields are set, leaving quickAdd to fill them. Otherwise the event
     * lasts one hour from begin.
     */
    private static Event event(String summary, long calendarLocalId, Date begin) {
        Event event = new Event();
        event.setSummary(summary);
        event.setType(0);
        event.setLocalCalendarId(calendarLocalId);
        if (begin != null) {
            event.setTimeBegin(begin);
            event.setTimeEnd(new Date(begin.getTime() + 3600000L));
            event.setIsWholeDayEvent(false);
            event.setReminders("0");
        }
        return event;
    }

    /**
     * Calendar months count from 0, so day(2024, 2, 13, 0) is 13 March 2024 00:00 in the default
     * time zone.
     */
    private static Date day(int year, int month, int day, int hour) {
        return new GregorianCalendar(year, month, day, hour, 0).getTime();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}

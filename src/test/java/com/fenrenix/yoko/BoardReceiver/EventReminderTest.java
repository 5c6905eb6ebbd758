/*
 * Robolectric tests that drive CalendarPresenter, YokoAlarmManager and the two alarm services,
 * then check the alarms recorded by ShadowAlarmManager and the notifications recorded by the
 * shadow NotificationManager. setUp moves the default time zone so that it is 08:00 at the current
 * instant, derives times that still fall today, and waits for the presenter to initialise. After
 * each test the host's zone is restored. Presenter work finishes asynchronously, so the tests poll
 * with waitFor rather than asserting at once.
 */
package com.fenrenix.yoko.BoardReceiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenrenix.yoko.Presenter.CalendarPresenter;
import com.fenrenix.yoko.Presenter.ICalendarPresenterInitListener;
import com.fenrenix.yoko.Service.AlarmService;
import com.fenrenix.yoko.Service.EventAlarmService;
import com.fenrenix.yoko.User.UserInfo;
import com.fenrenix.yoko.activity.NewEventActivity;
import com.fenrenix.yoko.component.calendar.other.YokoAlarmManager;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.tools.CalendarTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.fenrenix.yoko.TestSupport.idle;
import static com.fenrenix.yoko.TestSupport.openCalendar;
import static com.fenrenix.yoko.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Event reminders: alarms set by YokoAlarmManager and the services, posted by AlarmReceiver. */
@RunWith(RobolectricTestRunner.class)
public class EventReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CalendarPresenter presenter = CalendarPresenter.getInstance();
    private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    private final TimeZone hostZone = TimeZone.getDefault();
    private ShadowAlarmManager alarms;
    private long now, endOfDay, later;   // later: halfway between now and the end of today

    @Before
    public void setUp() {
        // first: ShadowAlarmManager keeps the zone it is loaded in and restores it after each test
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The events lie later today: the tests run in a zone where it is 08:00 now.
        now = System.currentTimeMillis();
        // Picks the offset that makes local time exactly 08:00 now. Example: at 03:00 UTC,
        // floorMod(8h - 3h, 24h) = 5h; at 22:00 UTC, floorMod(8h - 22h, 24h) = 10h, which gives
        // 08:00 on the next UTC day.
        long offset = Math.floorMod(8 * HOUR - now, DAY);
        // Offsets of 12h or more are taken as negative (20h becomes -4h), keeping the zone within
        // ±12h. A SimpleTimeZone with no rules has no daylight saving, so every day is exactly DAY
        // long.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset < 12 * HOUR ? offset : offset - DAY), "Morning"));
        endOfDay = CalendarTools.getEndOfDayMillis(now);
        // Now is 08:00:00.000 local and endOfDay is now + 16h - 1ms, so later = now + 28799999ms,
        // which is 15:59:59.999.
        later = now + (endOfDay - now) / 2;
        presenter.setGeneralUpdateItem(null);   // a calendar screen of an earlier test
        UserInfo.getInstance().initUserInfo(app);
        AtomicBoolean ready = new AtomicBoolean();
        presenter.initCalendarPresenter(new ICalendarPresenterInitListener() {
            public void onCalendarInitFinish() { ready.set(true); }
            public void onCalendarInitFail(Exception e) { throw new AssertionError(e); }
        });
        // Initialisation completes asynchronously; a failure throws from the listener instead of
        // leaving the wait to time out.
        waitFor(ready::get);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(hostZone);
    }

    @Test
    public void calendarScreenAndNewEventsSetTodaysRemindersAndDeletingCancelsThem() {
        // The reminders string is the mask read bit by bit as in EventTool: "1" sets only bit 0
        // (on time, lead 0); "1023" sets all ten bits, but that event ended before now, so it
        // should get no alarm.
        presenter.addEvent(event("Meeting", later, endOfDay, "1"));
        presenter.addEvent(event("Ended", CalendarTools.getStartOfDayMillis(now), now - 1, "1023"));
        waitFor(() -> presenter.getDayEvent(now, 0).size() == 2);

        openCalendar();
        waitFor(() -> !alarms.getScheduledAlarms().isEmpty());
        // Waits a further 300ms after the first alarm appears, giving any extra alarm time to show
        // up before the count is asserted.
        long settle = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > settle);
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(1, set.size());
        // The trigger equals the event's begin because bit 0 has a lead time of zero.
        assertEquals(later, set.get(0).getTriggerAtMs());
        assertEquals("Meeting", ((Event) shadowOf(set.get(0).operation).getSavedIntent()
                .getSerializableExtra(YokoAlarmManager.EVENT_ALARM)).getSummary());

        for (Event each : presenter.getDayEvent(now, 0)) {
            presenter.deleteEvent(each);
        }
        // the ended event's alarm, had it been set, would be left: deleteAlarm skips ended events
        waitFor(() -> alarms.getScheduledAlarms().isEmpty());
        // Adding an event while the calendar screen is already open should set its alarm without
        // reopening the screen.
        presenter.addEvent(event("Call", later, endOfDay, "1"));
        waitFor(() -> alarms.getScheduledAlarms().size() == 1);
    }

    @Test
    public void editingAnEventMovesItsReminders() {
        openCalendar();
        presenter.addEvent(event("Meeting", later, later + HOUR, "5"));   // 准时, 15分钟前
        // "5" is binary 101: bits 0 and 2, leads of 0 and 15 minutes.
        waitFor(() -> triggers().equals(Arrays.asList(later - 15 * MINUTE, later)));
        Event moved = presenter.getDayEvent(now, 0).get(0);
        moved.setTimeBegin(new Date(later + HOUR));
        moved.setTimeEnd(new Date(later + 2 * HOUR));
        presenter.updateEvent(moved);
        // Waiting for this exact list, not just its size, checks that the old triggers are
        // cancelled rather than kept next to the new ones.
        waitFor(() -> triggers().equals(Arrays.asList(later + 45 * MINUTE, later + HOUR)));
        presenter.deleteEvent(moved);
        waitFor(() -> alarms.getScheduledAlarms().isEmpty());
    }

    /**
     * Sorted so that the order in which alarms were scheduled does not affect the comparison.
     */
    private List<Long> triggers() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        Collections.sort(times);
        return times;
    }

    @Test
    public void alarmPostsItsReminderWhichOpensTheEventAndABroadcastWithoutEventPostsNone() {
        Event event = event("Meeting", later, endOfDay, "1");
        // This event is never stored; the location set here appears in the notification text
        // checked below.
        event.setLocalId(7);
        event.setLocation("Room 3");
        YokoAlarmManager.newInstance(app).addEventAlarm(event);
        // Firing sends the alarm's PendingIntent; idle() runs the queued work before the
        // notifications are read.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        idle();

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Meeting", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // Expected text: begin as HH:mm, two spaces, then the location, e.g. "15:59  Room 3" for
        // later = 15:59:59.999.
        assertEquals(CalendarTools.getTimeOfDayFromDate(new Date(later)) + "  Room 3",
                posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(NewEventActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(NewEventActivity.EVENT_INITDATA, open.getIntExtra(NewEventActivity.INITDATA, 0));
        assertEquals("Meeting", ((Event) open.getSerializableExtra(NewEventActivity.DATA_EVENT_INITDATA)).getSummary());

        // One broadcast has no extra and one has a String where an Event is expected; the count
        // staying at 1 shows that neither posts a notification.
        app.sendBroadcast(new Intent(YokoAlarmManager.EVENT_INTENT_ACTION));
        app.sendBroadcast(new Intent(YokoAlarmManager.EVENT_INTENT_ACTION).putExtra(YokoAlarmManager.EVENT_ALARM, "Meeting"));
        idle();
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void servicesSetTheirAlarms() throws Exception {
        presenter.addEvent(event("Meeting", later, endOfDay, "1"));
        waitFor(() -> presenter.getDayEvent(now, 0).size() == 1);
        // startCommand(0, 1): no flags, start id 1. The service should find today's event and
        // schedule its reminder for AlarmReceiver.
        Robolectric.buildService(EventAlarmService.class).create().startCommand(0, 1);
        waitFor(() -> alarms.getScheduledAlarms().size() == 1);
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.getScheduledAlarms().get(0);
        assertEquals(later, reminder.getTriggerAtMs());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(reminder.operation).getSavedIntent().getComponent().getClassName());

        // AlarmService adds a second alarm, which the loop below picks out by its hourly repeat
        // interval.
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        waitFor(() -> alarms.getScheduledAlarms().size() == 2);
        boolean hourly = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getIntervalMs() == AlarmManager.INTERVAL_HOUR) {
                hourly = true;
                // PendingIntent.send throws CanceledException if the intent has been cancelled,
                // which is why the test declares throws Exception.
                alarm.operation.send();   // every hour, not once
                alarm.operation.send();
            }
        }
        assertTrue(hourly);
    }

    @Test
    public void wholeDayEventOnALaterDayRemindsAtEightThatDay() {
        // Midnight of tomorrow in the test zone; with no daylight saving, adding DAY is exact.
        long tomorrow = CalendarTools.getStartOfDayMillis(now) + DAY;
        Event trip = event("Trip", tomorrow, tomorrow + DAY, "0");
        trip.setIsWholeDayEvent(true);
        trip.setLocalId(8);
        YokoAlarmManager manager = YokoAlarmManager.newInstance(app);
        // The mask "0" selects no reminder, yet a whole-day event still gets one alarm, at 08:00
        // on its day. The manager is called directly, so the alarm is there with no waiting.
        manager.addEventAlarm(trip);
        assertEquals(Collections.singletonList(tomorrow + 8 * HOUR), triggers());
        manager.deleteAlarm(trip);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /**
     * Builds an unsaved timed event of type 0 in the presenter's default calendar; reminders is
     * the mask string described above.
     */
    private Event event(String summary, long begin, long end, String reminders) {
        Event event = new Event();
        event.setSummary(summary);
        event.setLocalCalendarId(presenter.getDefaultId());
        event.setType(0);
        event.setTimeBegin(new Date(begin));
        event.setTimeEnd(new Date(end));
        event.setIsWholeDayEvent(false);
        event.setReminders(reminders);
        return event;
    }
}

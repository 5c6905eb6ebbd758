/*
 * Holds one Realm-backed YOKODatabase per logged-in user and routes every calendar and event read
 * or write through its two controllers. initCalendarPresenter must run before any other call,
 * because calendars() and events() dereference the database it opens. Screen-facing writes forward
 * their results to the optional IUpdatable once the store write completes. At init, InitSync
 * chains four stages: push dirty calendars, push dirty events, pull the server's calendar list,
 * then apply it. It counts outstanding store writes so that the listener hears exactly one
 * outcome. getDayEvent reads the volatile config and userId so it can open its own Realm on other
 * threads.
 */
package com.fenrenix.yoko.Presenter;

import android.os.Handler;
import android.os.Looper;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.User.UserInfo;
import com.fenrenix.yoko.YOKOApplication;
import com.fenrenix.yoko.activity.CalendarActivity;
import com.fenrenix.yoko.component.calendar.Interface.IUpdatable;
import com.fenrenix.yoko.component.calendar.other.YokoAlarmManager;
import com.fenrenix.yoko.database.YOKODatabase;
import com.fenrenix.yoko.database.YOKOMigration;
import com.fenrenix.yoko.database.YOKOModules;
import com.fenrenix.yoko.database.controller.CalendarEntryController;
import com.fenrenix.yoko.database.controller.EventController;
import com.fenrenix.yoko.database.module.CalendarEntry;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.database.tools.EventTools;
import com.fenrenix.yoko.database.tools.WriteCallback;
import com.fenrenix.yoko.network.API.APISync;
import com.fenrenix.yoko.network.netManger.VolleyManager;
import com.fenrenix.yoko.tools.CalendarTools;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The app's one door to its calendars and events: opens the current user's store on the main
 * thread, keeps it in step with the server, and tells the screen (IUpdatable) about changes.
 */
public class CalendarPresenter {

    /**
     * Passed to the Realm configuration; raising it makes Realm run YOKOMigration on files written
     * with an older schema.
     */
    private static final long SCHEMA_VERSION = 1;
    private static final CalendarPresenter instance = new CalendarPresenter();

    private YOKOApplication application;
    /**
     * Volatile because getDayEvent reads config and userId from non-main threads to open a Realm
     * of its own.
     */
    private volatile RealmConfiguration config;
    private volatile String userId;
    /**
     * Opened on the thread that calls initCalendarPresenter; a Realm instance is bound to the
     * thread that opened it, so getDayEvent does not use it off the main thread.
     */
    private YOKODatabase database;
    /** Read from pool threads, so kept apart from the store. */
    private volatile long defaultId;
    /**
     * May be null; every use checks before calling it.
     */
    private IUpdatable generalUpdateItem;
    public static CalendarPresenter getInstance() {
        return instance;
    }

    public void setGeneralUpdateItem(IUpdatable generalUpdateItem) {
        this.generalUpdateItem = generalUpdateItem;
    }

    /**
     * Opens (or reopens, for another user or application) the store, makes sure a default calendar
     * exists and, when logged in and online, syncs with the server before calling the listener.
     */
    public void initCalendarPresenter(ICalendarPresenterInitListener listener) {
        String user = UserInfo.getInstance().getUserId();
        // Reopens on the first call, when the Application object has changed, or when the
        // logged-in user differs. The user id names the file, so each user gets their own
        // "<id>.realm".
        if (database == null || application != YOKOApplication.getInstance() || !user.equals(userId)) {
            // The old store is closed before its replacement is opened.
            if (database != null) {
                database.close();
            }
            application = YOKOApplication.getInstance();
            config = new RealmConfiguration.Builder(application).name(user + ".realm")
                    .schemaVersion(SCHEMA_VERSION).setModules(new YOKOModules())
                    .migration(new YOKOMigration()).build();
            userId = user;
            database = new YOKODatabase(Realm.getInstance(config), user);
            // Reset to 0 until ensureDefaultCalendar finds or creates the new user's primary
            // calendar.
            defaultId = 0;
        }
        // On the sync path the listener is called later, on the main thread, from stepDone or
        // fail. On the offline path it is called at once, on the caller's thread.
        if (UserInfo.getInstance().isLogin() && VolleyManager.getInstance().isNetConnected()) {
            new InitSync(listener).pushCalendars();
        } else {
            // Runs before the listener so that getDefaultId is valid when init is reported
            // finished.
            ensureDefaultCalendar();
            listener.onCalendarInitFinish();
        }
    }

    /**
     * Finds the primary calendar, or creates it when there is none.
     */
    private void ensureDefaultCalendar() {
        CalendarEntry primary = findPrimary();
        if (primary != null) {
            defaultId = primary.getLocalId();
            return;
        }
        CalendarEntry entry = new CalendarEntry();
        entry.setPrimary(true);
        entry.setSummary(application.getString(R.string.main_calendar));
        // addSynchronously returns the new entry's local id, which becomes the default.
        defaultId = calendars().addSynchronously(entry, null);
    }

    /**
     * Linear scan that returns the first entry whose primary flag is exactly TRUE; it returns null
     * for an empty store or when no entry is primary.
     */
    private CalendarEntry findPrimary() {
        RealmResults<CalendarEntry> all = calendars().findAll();
        for (int i = 0; i < all.size(); i++) {
            if (Boolean.TRUE.equals(all.get(i).getPrimary())) {
                return all.get(i);
            }
        }
        return null;
    }

    public long getDefaultId() {
        return defaultId;
    }

    public RealmResults<CalendarEntry> getAllCalendar() {
        return calendars().findAll();
    }

    public CalendarEntry getCalendarByLocalId(Long localId) {
        return calendars().findByLocalId(localId);
    }

    public void addCalendar(CalendarEntry calendarEntry) {
        calendars().add(calendarEntry, null);
    }

    public void updateCalendar(CalendarEntry calendarEntry) {
        calendars().update(calendarEntry, null);
    }

    /**
     * The calendar's events move to the default calendar.
     */
    public void deleteCalendar(CalendarEntry calendarEntry) {
        // The events move to getDefaultId(), which is 0 until init has found or created the
        // primary calendar.
        calendars().deleteByCalendarEntry(calendarEntry, getDefaultId(), null);
    }

    /**
     * An event without a calendar goes into the calendar being shown.
     */
    public void addEvent(Event event) {
        if (event.getLocalCalendarId() == null) {
            // Takes whichever calendar id CalendarActivity reports as current at call time.
            event.setLocalCalendarId(CalendarActivity.getCurrentCalendar());
        }
        events().add(event, new UpdateCallback() {
            @Override
            public void onComplete(Event data) {
                if (generalUpdateItem != null) {
                    generalUpdateItem.addEvent(new Event(data));
                }
            }
        });
    }

    /**
     * The event's reminders move with it: the alarms of the stored event are cancelled and the
     * edited event's are set.
     */
    public void updateEvent(Event event) {
        // Built before the write so that it holds the old times and reminders, which
        // updateEventAlarm needs to cancel the old alarms.
        final Event before = new Event(events().findEventByLocalId(event.getLocalId()));
        events().update(event, new UpdateCallback() {
            @Override
            public void onComplete(Event data) {
                // Runs only on onComplete, so if the store write fails the old alarms stay set.
                YokoAlarmManager.newInstance(application).updateEventAlarm(before, new Event(data));
                if (generalUpdateItem != null) {
                    generalUpdateItem.updateEvent(new Event(data));
                }
            }
        });
    }

    public void deleteEvent(Event event) {
        events().deleteByEvent(event, new UpdateCallback() {
            @Override
            public void onComplete(Event data) {
                if (generalUpdateItem != null) {
                    // Unlike add and update, the callback's data is passed on as is.
                    generalUpdateItem.deleteEvent(data);
                }
            }
        });
    }

    /**
     * withHour false: a whole-day event on date's day; true: a one-hour event beginning at date.
     */
    public void quickAdd(Event event, Date date, boolean withHour) {
        // Uses the default time zone. Example: 14:30 with withHour true gives 14:30 to 15:30. With
        // withHour false it gives that day's midnight to the next midnight, flagged whole-day.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        if (withHour) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            event.setTimeBegin(date);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            event.setTimeBegin(calendar.getTime());
            calendar.add(Calendar.DATE, 1);
        }
        event.setTimeEnd(calendar.getTime());
        event.setIsWholeDayEvent(!withHour);
        // Every quick-added event gets the reminders string "0" before being stored through
        // addEvent.
        event.setReminders("0");
        addEvent(event);
    }

    public void moveToTomorrow(Event event) {
        // The shift is made on a new Event, so the caller's event is left untouched and
        // updateEvent sees the stored version as the before state.
        Event moved = new Event(event);
        moved.setTimeBegin(nextDay(moved.getTimeBegin()));
        moved.setTimeEnd(nextDay(moved.getTimeEnd()));
        updateEvent(moved);
    }

    private static Date nextDay(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Adding to DATE keeps the wall-clock time, so an event at 09:00 stays at 09:00 on the
        // next day even across a daylight-saving change.
        calendar.add(Calendar.DATE, 1);
        return calendar.getTime();
    }

    public ArrayList<Event> getDayEvent(int year, int month, int week, int day, long calendarLocalId) {
        // CalendarTools turns the grid position (year, month, week, day) into a date, and the day
        // query below does the rest.
        return getDayEvent(CalendarTools.getDateFromIndex(year, month, week, day, true).getTime(), calendarLocalId);
    }

    /**
     * Copies of the events on millis's day in one calendar (0 = all). Callable from any thread:
     * off the main thread the store is opened for the call.
     */
    public ArrayList<Event> getDayEvent(long millis, long calendarLocalId) {
        // Builds the half-open window from local midnight of millis's day to the next midnight.
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date dayStart = calendar.getTime();
        calendar.add(Calendar.DATE, 1);
        // Off the main thread a Realm is opened from config, with a fresh EventController for the
        // same user, and the finally block closes it.
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        Realm realm = onMain ? null : Realm.getInstance(config);
        try {
            EventController controller = onMain ? events() : new EventController(realm, userId);
            ArrayList<Event> result = new ArrayList<>();
            // The interval query is narrowed again by EventTools.filterByDay against the day
            // start. Each hit is wrapped in a new Event inside the try, before the Realm is
            // closed.
            for (Event event : EventTools.filterByDay(
                    controller.findByTimeInterval(dayStart, calendar.getTime(), calendarLocalId), dayStart)) {
                result.add(new Event(event));
            }
            return result;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    private CalendarEntryController calendars() {
        // Throws if called before initCalendarPresenter has opened the database.
        return database.getCalendarEntryController();
    }

    private EventController events() {
        return database.getEventController();
    }

    /**
     * Runs inline when already on the main thread and otherwise posts to it, so init outcomes and
     * screen refreshes run on the UI thread.
     */
    private static void onMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * One sync at init: push dirty calendars, then dirty events, pull the calendar list, apply it,
     * then report once to the listener.
     */
    private class InitSync {
        private final ICalendarPresenterInitListener listener;
        /**
         * Outstanding steps: apply itself, plus one per calendar write and one per event write.
         * Example: one calendar with two events reaches 4, and the finish happens when the last of
         * the four calls stepDone.
         */
        private int pending;
        /**
         * Latches the first outcome, so either finish or fail is reported, never both and never
         * twice.
         */
        private boolean over;
        /**
         * Taken from the pulled list and saved only when the sync finishes.
         */
        private String syncToken;

        InitSync(ICalendarPresenterInitListener listener) {
            this.listener = listener;
        }

        void pushCalendars() {
            // Copied into a list so the count given to the watcher matches the entries the loop
            // sends.
            final List<CalendarEntry> dirty = new ArrayList<>(calendars().findDirtyCalendarEntry());
            if (dirty.isEmpty()) {
                pushEvents();
                return;
            }
            APISync.APISyncTaskWatcher watcher = new APISync.APISyncTaskWatcher(dirty.size()) {
                @Override
                public void onTasksFinish(boolean isSuccessful) {
                    // Continues to the events whatever isSuccessful says, so a failed calendar
                    // push does not stop the sync.
                    pushEvents();
                }
            };
            for (CalendarEntry entry : dirty) {
                calendars().updateToService(entry, watcher);
            }
        }

        /**
         * Only events whose calendar is known to the server can be sent (APISync drops the others).
         */
        void pushEvents() {
            List<Event> sendable = new ArrayList<>();
            for (Event event : events().findDirtyEvent()) {
                CalendarEntry calendar = calendars().findByLocalId(event.getLocalCalendarId());
                // Events whose calendar has no server id stay dirty and are left for a later sync.
                if (calendar != null && calendar.getCalendarId() != null) {
                    sendable.add(event);
                }
            }
            if (sendable.isEmpty()) {
                pull();
                return;
            }
            APISync.APISyncTaskWatcher watcher = new APISync.APISyncTaskWatcher(sendable.size()) {
                @Override
                public void onTasksFinish(boolean isSuccessful) {
                    pull();
                }
            };
            for (Event event : sendable) {
                events().updateToService(event, watcher);
            }
        }

        void pull() {
            // Both the unsuccessful watcher finish and onError lead to fail; the over latch keeps
            // the report to one.
            APISync.pullCalendarList(new APISync.APISyncListener(new APISync.APISyncTaskWatcher(1) {
                @Override
                public void onTasksFinish(boolean isSuccessful) {
                    if (!isSuccessful) {
                        fail(new Exception("calendar list not pulled"));
                    }
                }
            }) {
                @Override
                public void onSuccess(JSONObject data) {
                    apply(data);
                }

                @Override
                public void onError() {
                    fail(new Exception("calendar list not pulled"));
                }
            });
        }

        void apply(JSONObject data) {
            // Counted before any write starts, so writes that complete early cannot bring pending
            // to 0 while the loop is still running; the stepDone after the loop balances it.
            pending++;
            try {
                // isNull is true for a missing key as well as for JSON null, so either case leaves
                // the token null.
                syncToken = data.isNull(APISync.SYNC_TASK_TOKEN) ? null : data.getString(APISync.SYNC_TASK_TOKEN);
                // Without a calendar array the loop is skipped, and the stepDone below takes
                // pending from 1 to 0, finishing the sync.
                JSONArray list = data.optJSONArray(APISync.SYNC_TASK_CALENDAR);
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    JSONObject calendarJson = item.getJSONObject(APISync.CALENDARENTRY_CALENDARENTRY);
                    String calendarId = item.getString(APISync.CALENDARENTRY_CALENDARID);
                    final JSONArray eventList = item.optJSONArray(APISync.SYNC_TASK_EVENT);
                    CalendarEntry local = calendars().findByUUID(calendarJson.getString(APISync.CALENDARENTRY_UUID));
                    // Only a server primary that matches no local UUID is tried against the local
                    // primary. Every other unmatched calendar is added as new.
                    if (local == null && calendarJson.optBoolean(APISync.CALENDARENTRY_ISPRIMARY)) {
                        // A primary calendar made here and never sent becomes the server's one.
                        CalendarEntry primary = findPrimary();
                        local = primary != null && primary.getId() == null ? primary : null;
                    }
                    pending++;
                    if (local != null) {
                        long localId = local.getLocalId();
                        // An existing calendar already has its local id, so its events are applied
                        // at once.
                        calendars().updateByJson(localId, calendarJson, calendarId, new Step<CalendarEntry>());
                        applyEvents(localId, eventList);
                    } else {
                        calendars().add(calendarJson, calendarId, new Step<CalendarEntry>() {
                            @Override
                            public void onComplete(CalendarEntry added) {
                                try {
                                    // A new calendar's local id is only known once the add
                                    // completes. applyEvents counts its event writes before
                                    // super.onComplete drops this step, so pending stays above 0.
                                    applyEvents(added.getLocalId(), eventList);
                                } catch (JSONException e) {
                                    fail(e);
                                }
                                super.onComplete(added);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                // A malformed entry fails the sync, but writes already started still run; their
                // stepDone calls return early because over is set.
                fail(e);
            }
            stepDone();
        }

        void applyEvents(long calendarLocalId, JSONArray eventList) throws JSONException {
            for (int i = 0; eventList != null && i < eventList.length(); i++) {
                JSONObject eventJson = eventList.getJSONObject(i);
                // Events are matched by UUID: a known event is updated and moved into this
                // calendar, and an unknown one is added to it.
                Event local = events().findEventByUUID(eventJson.getString(APISync.EVENT_UUID));
                pending++;
                if (local != null) {
                    events().updateByJson(local.getLocalId(), calendarLocalId, eventJson, new Step<Event>());
                } else {
                    events().addEventByJson(calendarLocalId, eventJson, new Step<Event>());
                }
            }
        }

        void stepDone() {
            // Returns until the count reaches 0, and always returns after a failure or an earlier
            // finish.
            if (--pending > 0 || over) {
                return;
            }
            over = true;
            // Runs after the pulled calendars are stored, so a server primary adopted or added
            // above counts as the default.
            ensureDefaultCalendar();
            UserInfo.getInstance().setSyncToken(syncToken);
            UserInfo.getInstance().saveUserData();
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    if (generalUpdateItem != null) {
                        generalUpdateItem.refreshEvent();
                    }
                    listener.onCalendarInitFinish();
                }
            });
        }

        /**
         * This path does not save the sync token and does not call ensureDefaultCalendar.
         */
        void fail(final Exception error) {
            if (over) {
                return;
            }
            over = true;
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onCalendarInitFail(error);
                }
            });
        }

        /** Any outcome of one store write ends that step. */
        class Step<T> implements WriteCallback<T> {
            /**
             * Each Step is created right after one pending++, and any of its callbacks calls
             * stepDone.
             */
            @Override
            public void onComplete(T data) {
                stepDone();
            }

            @Override
            public void onError(Throwable error) {
                stepDone();
            }

            @Override
            public void onServiceSyncComplete(T data) {
                stepDone();
            }

            @Override
            public void onServiceSyncError(Throwable error) {
                stepDone();
            }
        }
    }

    /** Callbacks of the screen-facing writes: only onComplete matters. */
    private abstract static class UpdateCallback implements WriteCallback<Event> {
        /**
         * Left empty because callers only act on a completed store write.
         */
        @Override
        public void onError(Throwable error) {
        }

        @Override
        public void onServiceSyncComplete(Event data) {
        }

        @Override
        public void onServiceSyncError(Throwable error) {
        }
    }
}

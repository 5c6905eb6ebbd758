/*
 * Drives the calendar screen with touch events dispatched through the window, checking the day
 * pages, week view, quick add, day-list buttons and the new-user guide. Each test begins with
 * open() or start(), which set the activity and fragment; open() also sets the day at row 2,
 * column 3 of the shown month, and the helpers below rely on these fields. Events are added
 * through the shared CalendarPresenter, and the tests wait with TestSupport.waitFor until the
 * month data and lists reload. Results are read by reflection from private fields of the views.
 * Main-looper time is advanced explicitly, so the hold length given to press() decides whether a
 * touch is a tap or a long press.
 */
package com.fenrenix.yoko.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenrenix.yoko.Presenter.CalendarPresenter;
import com.fenrenix.yoko.R;
import com.fenrenix.yoko.TestSupport;
import com.fenrenix.yoko.User.UserInfo;
import com.fenrenix.yoko.activity.CalendarActivity;
import com.fenrenix.yoko.activity.NewEventActivity;
import com.fenrenix.yoko.component.calendar.Provider.MonthInnerListAdapter;
import com.fenrenix.yoko.component.calendar.view.MonthInnerListView;
import com.fenrenix.yoko.component.calendar.view.QuickAddView;
import com.fenrenix.yoko.component.calendar.view.SingleCellRowView;
import com.fenrenix.yoko.component.calendar.view.SingleMonthView;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.tools.CalendarTools;
import com.fenrenix.yoko.tools.EventTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The calendar screen's opened week: day pages, week view, quick add, day-list buttons; the new-user guide. */
@RunWith(RobolectricTestRunner.class)
public class DayWeekViewsTest {
    private static final long HOUR = 3600000L;
    /**
     * A singleton: the same presenter serves every test and every screen built within one test.
     */
    private final CalendarPresenter presenter = CalendarPresenter.getInstance();
    private CalendarActivity activity;
    private CalendarMonthFragment fragment;
    private Date day;   // row 2, column 3 of today's month

    private void open() {
        activity = TestSupport.openCalendar().get();
        fragment = activity.getCalendarMonthFragment();
        // Month data loads in the background, and the grid helpers read it, so nothing proceeds
        // until it is set.
        TestSupport.waitFor(() -> fragment.getCurView().getMonthDate() != null);
        SingleMonthView month = fragment.getCurView();
        day = CalendarTools.getDateFromIndex(month.getYear(), month.getMonth(), 2, 3, true);
    }

    private void addEvent(String summary, int fromHour, int toHour, Integer type) {
        Event event = new Event();
        event.setSummary(summary);
        event.setType(type);
        event.setIsWholeDayEvent(false);
        event.setReminders("0");
        // Times are hour offsets from the day's start; an int hour times the long HOUR gives a
        // long.
        event.setTimeBegin(new Date(day.getTime() + fromHour * HOUR));
        event.setTimeEnd(new Date(day.getTime() + toHour * HOUR));
        // The count taken before adding lets the wait below detect the reload that brings the new
        // event into the cell.
        int before = fragment.getCurView().getMonthDate()[2][3].size();
        presenter.addEvent(event);
        TestSupport.waitFor(() -> fragment.getCurView().getMonthDate()[2][3].size() == before + 1);
    }

    /**
     * Lets the screen's pending loads finish (the month fragment's pool idle, the main looper
     * drained): a month load that lands while a week's first day pages are not built yet finds no
     * page to refresh.
     */
    private void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) fragment.getmThreadPool();
        TestSupport.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Taps the day in the month grid and waits for its page to list the given rows. */
    private MonthInnerListView openDay(List<Integer> rows) {
        settle();
        SingleCellRowView row = fragment.getCurView().getWeekRowItem(2);
        // Column 3's left edge plus 5 px: with a 1080 px row, 1080 / 7 = 154, times 3 is 462, plus
        // 5 gives 467, inside the cell.
        tap(row, row.getWidth() / 7 * 3 + 5, row.getHeight() / 2);
        // The page and its list are built after the tap, so both are waited for before being read.
        TestSupport.waitFor(() -> fragment.getCurrentSingleMonthInnerFragment() != null
                && fragment.getCurrentSingleMonthInnerFragment().getMonthInnerListView() != null);
        MonthInnerListView list = fragment.getCurrentSingleMonthInnerFragment().getMonthInnerListView();
        waitForRows(list, rows);
        return list;
    }

    /** The list's rows: -(n + 1) for its n-th event, else the free hour. */
    private static void waitForRows(MonthInnerListView list, List<Integer> rows) {
        TestSupport.waitFor(() -> rows.equals(field(list, "mItemMap")));
    }

    private static List<Integer> rows(int... eventsByHour) {
        List<Integer> rows = new ArrayList<>();
        // One row per hour from 0 to 23, then -1 - i placed at each given hour: rows(1, 4) gives
        // 0, -1, 2, 3, -2, 5 and so on up to 23.
        for (int hour = 0; hour < 24; hour++) rows.add(hour);
        for (int i = 0; i < eventsByHour.length; i++) rows.set(eventsByHour[i], -1 - i);
        return rows;
    }

    /** The y of the list's row (index in mItemMap) on screen. */
    @SuppressWarnings("unchecked")
    private static int rowY(MonthInnerListView list, int index) {
        // locationMap holds each row's top within the list's content; 10 px in lands inside the
        // row, and subtracting the scroll gives its on-screen y.
        return ((Map<Integer, Integer>) field(list, "locationMap")).get(index) + 10 - list.getScrollY();
    }

    /** The week view's placed timed events of one day. */
    private static List<?> weekColumn(View week, int day) {
        List<?>[] columns = (List<?>[]) field(week, "mColliderGroup");
        // Before the week view has placed anything the field is null, which is read as an empty
        // column.
        return columns == null ? new ArrayList<>() : columns[day];
    }

    private List<Event> stored() {
        return presenter.getDayEvent(day.getTime(), 0);
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, not its superclasses; a
            // field that is not found fails the test as an AssertionError.
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void wait(int millis) {
        // Advances the main looper's clock and runs whatever comes due, which is how hold times
        // such as long-press delays pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(View view, int action, float x, float y, long downTime) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The event enters at the decor view, so its coordinates are in window space, with the
        // view's window location added; parents can intercept it as they would a real touch.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Down at y, held, then up at upY (moved there first when it differs). */
    private void press(View view, float x, float y, int holdMillis, float upY) {
        // All events of one gesture share this down time.
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, down);
        wait(holdMillis);
        if (upY != y) touch(view, MotionEvent.ACTION_MOVE, x, upY, down);
        touch(view, MotionEvent.ACTION_UP, x, upY, down);
        // Lets animations and work posted after the release finish.
        wait(500);
    }

    private void tap(View view, float x, float y) {
        // A 50 ms hold stays well short of the 800 ms holds the tests use for long presses.
        press(view, x, y, 50, y);
    }

    private void tapCentre(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    @Test
    public void aTappedDayShowsItsDayPageAndTheWeekView_switchCloseAndAddButtons() {
        open();
        addEvent("meet", 1, 2, EventTool.TypeOneL);
        View days = activity.findViewById(R.id.inside_viewpager), week = activity.findViewById(R.id.inside_weekview);
        MonthInnerListView list = openDay(rows(1));
        // Open number 2 is the tapped row, and page 3 is the tapped column.
        assertEquals(2, fragment.getCurView().getOpenNumber());
        assertEquals(3, ((ViewPager) days).getCurrentItem());
        assertEquals(View.VISIBLE, days.getVisibility());
        assertEquals("meet", ((List<Event>) field(list, "mEventList")).get(0).getSummary());

        tapCentre(activity.findViewById(R.id.btnSwitch));
        assertTrue(fragment.isWeekMode());
        assertEquals(View.VISIBLE, week.getVisibility());
        assertEquals(View.GONE, days.getVisibility());
        // The event stands in the day's column, one hour tall at the view's size.
        TestSupport.waitFor(() -> {
            List<?> column = weekColumn(week, 3);
            // endPos - startPos must be one hour: height / 24 per quarter hour, times 4; a 1920 px
            // view gives 80 * 4 = 320.
            return column.size() == 1 && (int) field(column.get(0), "endPos") - (int) field(column.get(0), "startPos") == week.getHeight() / 24 * 4;
        });
        int hourHeight = week.getHeight() / 24 * 4;   // and it is scrolled to the current hour
        // The expected scroll is the current hour's top plus 100, held to the largest scroll,
        // which is 24 hours less the view's height: at hour 23, with 320 px hours and a 1920 px
        // view, min(7460, 5760) = 5760.
        assertEquals(Math.min(hourHeight * Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 100, hourHeight * 24 - week.getHeight()), week.getScrollY());
        tapCentre(activity.findViewById(R.id.btnSwitch));
        assertFalse(fragment.isWeekMode());
        assertEquals(View.VISIBLE, days.getVisibility());
        assertEquals(View.GONE, week.getVisibility());

        tapCentre(activity.findViewById(R.id.btnAddEvent));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewEventActivity.class.getName(), intent.getComponent().getClassName());
        // The add button sends 2 under NEActivityInitData along with the day's time; the list's
        // edit buttons, below, send 1.
        assertEquals(2, intent.getIntExtra("NEActivityInitData", -1));
        assertEquals(day.getTime(), intent.getLongExtra("DateLongTime", -1));

        tapCentre(activity.findViewById(R.id.btnClosePager));
        assertEquals(SingleMonthView.MONTHCLOSE, fragment.getCurView().getOpenNumber());
        assertEquals(View.GONE, days.getVisibility());
        assertEquals(View.GONE, week.getVisibility());
    }

    @Test
    public void quickAddSavesAWholeDayEventOrOneAtTheLongPressedHour_notEmptyText() {
        open();
        MonthInnerListView list = openDay(rows());
        QuickAddView quick = fragment.getCurrentSingleMonthInnerFragment().getQuickAddView();
        ViewGroup parent = (ViewGroup) quick.getParent();   // taken off the window and put back, it still takes the focus
        parent.removeView(quick);
        parent.addView(quick);
        // A tap near the top of the closed view opens it and focuses its text field.
        tap(quick, quick.getWidth() / 2f, 10);
        assertTrue(quick.isOpen() && quick.getEventEt().isFocused());
        // Saving with empty text closes the view and stores nothing.
        tapCentre(quick.getSaveTv());
        assertFalse(quick.isOpen());
        assertTrue(stored().isEmpty());

        tap(quick, quick.getWidth() / 2f, 10);
        quick.getEventEt().setText("lunch");
        // Choosing this type before saving gives the TypeTwoL type asserted below.
        tapCentre(quick.findViewById(R.id.tv_work_activity));
        tapCentre(quick.getSaveTv());
        TestSupport.waitFor(() -> stored().size() == 1);
        Event lunch = stored().get(0);
        assertEquals("lunch", lunch.getSummary());
        assertEquals(EventTool.TypeTwoL, lunch.getType());
        assertTrue(lunch.getIsWholeDayEvent());
        // Quick add with no hour chosen stores a whole-day event that begins at the day itself.
        assertEquals(day, lunch.getTimeBegin());
        List<Integer> withLunch = rows();
        // The whole-day event takes a row of its own, -1, ahead of the 24 hour rows.
        withLunch.add(0, -1);
        waitForRows(list, withLunch);
        // In the month cell of its day only, not carried into the next day's cell.
        SingleCellRowView row = fragment.getCurView().getWeekRowItem(2);
        assertEquals("lunch", row.getWeekEventData()[3].get(0).getSummary());
        // mWeekDatas holds one placed entry per day; the event's address must appear only in day
        // 3's entry.
        List<?> placed = (List<?>) field(row, "mWeekDatas");
        assertEquals(1, ((List<?>) field(placed.get(3), "eventAddresses")).size());
        assertEquals(0, ((List<?>) field(placed.get(4), "eventAddresses")).size());

        // With the whole-day row first, index 5 is 04:00 and index 3 is 02:00; the release row,
        // not the held one, sets the start, so the call begins two hours into the day.
        press(list, 100, rowY(list, 5), 800, rowY(list, 3));   // held on the 04:00 row, released on 02:00
        assertTrue(quick.isOpen());
        quick.getEventEt().setText("call");
        tapCentre(quick.getSaveTv());
        TestSupport.waitFor(() -> stored().size() == 2);
        Event call = stored().get(1);
        assertEquals("call", call.getSummary());
        assertFalse(call.getIsWholeDayEvent());
        assertEquals(day.getTime() + 2 * HOUR, call.getTimeBegin().getTime());
    }

    @Test
    public void dayListButtonsDeleteOrEditTheEvent_phoneEventOpensInThePhoneCalendar_hourTapOpensQuickAdd() {
        open();
        addEvent("meet", 1, 2, EventTool.TypeOneL);
        ContentValues phone = new ContentValues();
        phone.put(Events.TITLE, "dentist");
        phone.put(Events.DTSTART, day.getTime() + 4 * HOUR);
        phone.put(Events.DTEND, day.getTime() + 5 * HOUR);
        phone.put(Events.ALL_DAY, 0);
        phone.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // Inserted into the phone calendar provider; the screen merges it in, so the cell comes to
        // hold two events.
        Uri phoneUri = activity.getContentResolver().insert(Events.CONTENT_URI, phone);
        TestSupport.waitFor(() -> fragment.getCurView().getMonthDate()[2][3].size() == 2);
        MonthInnerListView list = openDay(rows(1, 4));
        // Each row shows three buttons at its right end, each an eighth of the width, and
        // firstButton is the first one's centre: at 1080 px each is 135 wide, giving 1080 - 405 +
        // 67 = 742, then 877 and 1012.
        int buttonWidth = list.getWidth() / 8, firstButton = list.getWidth() - 3 * buttonWidth + buttonWidth / 2;

        // Buttons 1 and 2 both open the editor with the event; a tap on the row first reveals its
        // buttons.
        for (int button = 1; button <= 2; button++) {
            tap(list, 100, rowY(list, 1));
            assertTrue((boolean) field(list, "isOpen"));
            tap(list, firstButton + button * buttonWidth, rowY(list, 1));
            Intent edit = shadowOf(activity).getNextStartedActivity();
            assertEquals(NewEventActivity.class.getName(), edit.getComponent().getClassName());
            assertEquals(1, edit.getIntExtra("NEActivityInitData", -1));
            assertEquals("meet", ((Event) edit.getSerializableExtra("Event")).getSummary());
        }
        tap(list, 100, rowY(list, 1));
        // On the app's own event the first button deletes it and starts no screen.
        tap(list, firstButton, rowY(list, 1));
        TestSupport.waitFor(() -> stored().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
        List<Integer> phoneOnly = rows();
        // With meet gone, the phone event becomes the first event, -1, at hour 4.
        phoneOnly.set(4, -1);
        waitForRows(list, phoneOnly);

        tap(list, 100, rowY(list, 4));
        // For a phone event the first button opens the phone calendar's view of it instead of
        // deleting it.
        tap(list, firstButton, rowY(list, 4));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ContentUris.withAppendedId(Events.CONTENT_URI, ContentUris.parseId(phoneUri)), view.getData());

        tap(list, 100, rowY(list, 3));   // the 03:00 row
        // A tap on a free hour row opens quick add set to that hour.
        QuickAddView quick = fragment.getCurrentSingleMonthInnerFragment().getQuickAddView();
        assertTrue(quick.isOpen());
        assertEquals("03:00", ((TextView) field(quick, "timeTv")).getText().toString());
    }

    @Test
    public void anEventUntilMidnightEndsTheDayPage_anEarlierListsLateRowsAreNotShown() {
        open();
        addEvent("late", 22, 24, EventTool.TypeOneL);
        List<Integer> late = rows(22);
        // remove(23) drops the 23:00 row by its index, since an event until midnight covers that
        // hour, leaving hours 0 to 21 and the event row.
        late.remove(23);
        MonthInnerListView list = openDay(late);
        assertTrue(texts(list).contains("21:00 22:00 00:00 late"));   // its times, then its summary
        SingleMonthInnerFramgment page = fragment.getCurrentSingleMonthInnerFragment();
        ArrayList<Event> events = new ArrayList<>(fragment.getCurView().getMonthDate()[2][3]);
        List<Runnable> held = new ArrayList<>();
        // Holds each submitted task instead of running it, so the test decides when each list's
        // rows are built.
        AbstractExecutorService pool = new AbstractExecutorService() {
            public void execute(Runnable task) { held.add(task); }
            public void shutdown() { }
            public List<Runnable> shutdownNow() { return held; }
            public boolean isShutdown() { return false; }
            public boolean isTerminated() { return false; }
            public boolean awaitTermination(long timeout, TimeUnit unit) { return true; }
        };
        // The first submitted task belongs to this empty list.
        page.setItemData(new ArrayList<>(), pool);
        held.get(0).run();   // its rows wait in the queue while the next list is set
        page.setItemData(events, pool);
        // The empty list's result arrives after a newer list was set and is dropped, so the rows
        // stay those of the late event.
        TestSupport.idle();
        assertEquals(late, field(list, "mItemMap"));
        held.get(1).run();
        TestSupport.idle();
        // The newer list's task runs last, and its list is the one kept, by reference.
        assertSame(events, field(list, "mEventList"));
    }

    @Test
    public void aCancelledLongPressEndsItsMode_aListShortenedDuringATapsBlinkStillDraws() {
        open();
        MonthInnerListView list = openDay(rows());
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, 100, rowY(list, 5), down);
        wait(800);
        // After an 800 ms hold on index 5, the list is in long-press mode on that row.
        assertEquals(5, list.getLongPressNum());
        touch(list, MotionEvent.ACTION_CANCEL, 100, rowY(list, 5), down);   // a parent took the gesture
        assertEquals(-1, list.getLongPressNum());
        assertFalse((boolean) field(list, "isLongPressed"));

        down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, 100, rowY(list, 3), down);
        touch(list, MotionEvent.ACTION_UP, 100, rowY(list, 3), down);   // the 03:00 row blinks for 100 ms
        // Shrinks the rows to one while row 3's blink is still pending; the draw below must still
        // complete.
        list.setmItemMap(new ArrayList<>(Arrays.asList(0)));
        texts(list);
    }

    @Test
    public void dayListAdapterKeepsItsListUntilItsNewRowsCome_anEventFromTheMonthBeforeShowsItsTimes() {
        GregorianCalendar may = new GregorianCalendar(2025, Calendar.MAY, 1);
        // The adapter is given the first of the month, and the event runs from two hours before it
        // until 02:00.
        MonthInnerListAdapter adapter = new MonthInnerListAdapter(may.getTime());
        Event night = new Event();
        night.setSummary("night");
        night.setIsWholeDayEvent(false);
        night.setTimeBegin(new Date(may.getTimeInMillis() - 2 * HOUR));
        night.setTimeEnd(new Date(may.getTimeInMillis() + 2 * HOUR));
        adapter.setEventList(new ArrayList<>(Arrays.asList(night)));
        // Rows are built asynchronously, so the first list is waited for.
        TestSupport.waitFor(() -> adapter.getCount() > 0);
        adapter.setEventList(new ArrayList<>());   // its rows are still being built
        // Position 0 still comes from the earlier list, because the new list's rows are not ready
        // yet.
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        // The layout gives the row a size, which texts() needs for its bitmap.
        row.layout(0, 0, 1080, 160);
        // An event that began in the month before shows a fixed leading label, then its 02:00 end.
        assertTrue(texts(row).startsWith("跨天 02:00 "));
    }

    /** The texts the view draws, in drawing order. */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // The bitmap takes the view's size, so the view must already be laid out; createBitmap
        // rejects a zero width or height.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Each drawn string is followed by a space.
                texts.append(text).append(' ');
            }
        });
        return texts.toString();
    }

    @Test
    public void draggingAnEventInTheWeekViewSavesItsNewTime_oneWithNoTypeToo() {
        open();
        // Added with no type, so drawing and saving must cope with a null type.
        addEvent("meet", 2, 3, null);
        openDay(rows(2));
        View week = activity.findViewById(R.id.inside_weekview);
        tapCentre(activity.findViewById(R.id.btnSwitch));
        TestSupport.waitFor(() -> weekColumn(week, 3).size() == 1 && (int) field(weekColumn(week, 3).get(0), "endPos") > 0);
        // Scrolled to the top, so slot n sits n quarters below the view's top.
        week.scrollTo(0, 0);
        // A quarter is one 15-minute slot; the view's height shows 24 of them, six hours.
        int dayWidth = week.getWidth() / 7, quarter = week.getHeight() / 24;
        // Held on the event (02:00, slot 8), dragged down 4 quarters, then a tap elsewhere ends the drag.
        press(week, 3 * dayWidth + 5, 9 * quarter, 800, 13 * quarter);
        week.draw(new Canvas(Bitmap.createBitmap(week.getWidth(), week.getHeight(), Bitmap.Config.ARGB_8888)));   // held: the default type's colour
        tap(week, 5, 20 * quarter);
        // Moved down one hour, the event is saved as 03:00 to 04:00.
        TestSupport.waitFor(() -> stored().get(0).getTimeBegin().getTime() == day.getTime() + 3 * HOUR);
        assertEquals(day.getTime() + 4 * HOUR, stored().get(0).getTimeEnd().getTime());
    }

    @Test
    public void aMonthRowPlacesAWeekWhoseFirstAndLastDaysHaveNoList() {
        open();
        addEvent("meet", 1, 2, EventTool.TypeOneL);
        settle();
        SingleCellRowView row = fragment.getCurView().getWeekRowItem(2);
        // clone is shallow: the month's own array keeps its lists while two days are set to null
        // in the copy.
        ArrayList<Event>[] week = fragment.getCurView().getMonthDate()[2].clone();
        week[0] = null;
        week[6] = null;
        row.setWeekEventData(week);   // placed as seven entries, the days with no list skipped when drawn
        // Placement runs later; a null first entry shows that the new week has been placed.
        TestSupport.waitFor(() -> ((List<?>) field(row, "mWeekDatas")).get(0) == null);
        List<?> placed = (List<?>) field(row, "mWeekDatas");
        assertEquals(1, ((List<?>) field(placed.get(3), "eventAddresses")).size());
        row.draw(new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The calendar screen as the next start of the app builds it, the user data read from storage. */
    private void start() {
        UserInfo.getInstance().initUserInfo(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        fragment = activity.getCalendarMonthFragment();
        TestSupport.waitFor(() -> fragment.getCurView().getMonthDate() != null);
    }

    /** The centre of the view, in the guide's coordinates. */
    private static float[] centre(View guide, View view) {
        int[] g = new int[2], v = new int[2];
        guide.getLocationInWindow(g);
        view.getLocationInWindow(v);
        // The two window positions, subtracted, give the view's offset within the guide, and half
        // the view's size is added to reach its centre.
        return new float[]{v[0] - g[0] + view.getWidth() / 2f, v[1] - g[1] + view.getHeight() / 2f};
    }

    private void tapGuideOver(View guide, View view) {
        float[] at = centre(guide, view);
        tap(guide, at[0], at[1]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newUserGuideShowsOnTheFirstStartWalksItsStepsCanBeSkippedAndDoesNotShowAgain() throws Exception {
        TestSupport.openCalendar().pause().stop().destroy();   // the store and the phone calendar made ready; nothing saved
        start();
        View guide = activity.findViewById(R.id.new_guide_view);
        assertEquals(View.VISIBLE, guide.getVisibility());
        settle();
        SingleCellRowView row = fragment.getCurView().getWeekRowItem(1);
        float[] cell = centre(guide, row);
        // x is the middle of column 1: 1.5 sevenths of the row's width.
        tap(guide, row.getWidth() / 7 * 1.5f, cell[1]);   // step 1: the highlighted day (row 1, column 1)
        assertEquals(1, fragment.getCurView().getOpenNumber());
        TestSupport.waitFor(() -> fragment.getCurrentSingleMonthInnerFragment() != null
                && fragment.getCurrentSingleMonthInnerFragment().getQuickAddView() != null);
        QuickAddView quick = fragment.getCurrentSingleMonthInnerFragment().getQuickAddView();
        tapGuideOver(guide, quick.getEventEt());   // step 2: quick add is filled in
        assertEquals("您是YOKO第“三位数”位用户！", quick.getEventEt().getText().toString());
        tapGuideOver(guide, quick.getSaveTv());   // step 3: saved
        Date opened = fragment.getCurView().getOpenDay();
        // The saved event belongs to the day the month view opened.
        TestSupport.waitFor(() -> presenter.getDayEvent(opened.getTime(), 0).size() == 1);
        TestSupport.screenshot(activity, "target/guide-step4.png");   // the saved event shows through the lit row
        tapGuideOver(guide, activity.findViewById(R.id.btnSwitch));   // step 4: week view
        assertTrue(fragment.isWeekMode());
        tapGuideOver(guide, activity.findViewById(R.id.btnClosePager));   // step 5: folded back, guide over
        assertEquals(SingleMonthView.MONTHCLOSE, fragment.getCurView().getOpenNumber());
        assertEquals(View.GONE, guide.getVisibility());

        // A restart after finishing the guide does not show it again, because its finished state
        // was stored.
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.new_guide_view).getVisibility());

        // Marking the user new again and saving it makes the next start show the guide.
        UserInfo.getInstance().setNewUser(true);
        UserInfo.getInstance().saveUserData();
        start();
        guide = activity.findViewById(R.id.new_guide_view);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The guide's width less a seventh: at 1080 px, 1080 - 154 = 926.
        tap(guide, guide.getWidth() - guide.getWidth() / 7, 20);   // the skip button in the top bar
        assertEquals(View.GONE, guide.getVisibility());
        // Skipping also stores that the guide is done.
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.new_guide_view).getVisibility());
    }
}

/*
 * Drives NewEventActivity the way the calendar screen opens it, and checks what the event store
 * holds afterwards. Helpers find views by type with a depth-first walk of the window, tap and drag
 * through the decor view, and press back. Each helper then calls idle, which lets animations
 * finish and draws one frame before the next lookup. initPresenter prepares UserInfo and
 * CalendarPresenter and waits for both before any screen opens, and it selects the default
 * calendar. open builds the intent for mode 0 (blank), 1 (an existing Event), 2 (a day) or 3 (a
 * begin and an end). stored polls the presenter until a day holds the expected number of events.
 */
package com.fenrenix.yoko.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenrenix.yoko.Presenter.CalendarPresenter;
import com.fenrenix.yoko.Presenter.ICalendarPresenterInitListener;
import com.fenrenix.yoko.TestSupport;
import com.fenrenix.yoko.User.UserInfo;
import com.fenrenix.yoko.component.calendar.other.CalendarManager;
import com.fenrenix.yoko.component.calendar.view.YokoTextView_v2;
import com.fenrenix.yoko.component.newEvent.view.NEReminderItem;
import com.fenrenix.yoko.component.newEvent.view.NEReminderView;
import com.fenrenix.yoko.component.newEvent.view.NESummaryTypeItem;
import com.fenrenix.yoko.component.newEvent.view.NETimeItem;
import com.fenrenix.yoko.component.newEvent.view.NETimeView;
import com.fenrenix.yoko.component.newEvent.view.NewEventBaseView;
import com.fenrenix.yoko.component.newEvent.view.ReminderPickerItem;
import com.fenrenix.yoko.component.newEvent.view.YokoDatePicker;
import com.fenrenix.yoko.component.newEvent.view.YokoDoubleScrollTimePicker;
import com.fenrenix.yoko.component.newEvent.view.yokoEditText;
import com.fenrenix.yoko.component.newEvent.view.yokoFinalTimePicker;
import com.fenrenix.yoko.database.module.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-event screen as CalendarActivity opens it, driven through its views; results read back from the store. */
@RunWith(RobolectricTestRunner.class)
public class NewEventActivityTest {
    /**
     * HOUR is 3,600,000 ms, and DAY is 86,400,000 ms.
     */
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;
    /**
     * Months count from zero, so 2 is March; midnight is taken in the default time zone.
     */
    private final long day = new GregorianCalendar(2025, 2, 5).getTimeInMillis();   // Wed 5 March 2025, 00:00
    /**
     * Each call to open replaces this screen, and every helper acts on the latest screen opened.
     */
    private NewEventActivity activity;

    @Before
    public void initPresenter() {
        // As LoginActivity does before it opens the calendar.
        UserInfo.getInstance().initUserInfo(RuntimeEnvironment.getApplication());
        // A one-element array lets the listener's inner class set a flag that the waiting lambda
        // reads.
        final boolean[] done = {false};
        CalendarPresenter.getInstance().initCalendarPresenter(new ICalendarPresenterInitListener() {
            public void onCalendarInitFinish() { done[0] = true; }
            // A failed init fails the test at once instead of leaving waitFor to run out.
            public void onCalendarInitFail(Exception error) { throw new AssertionError(error); }
        });
        TestSupport.waitFor(() -> done[0]);
        // The calendar screen, which opens this one, shows the default calendar first.
        CalendarManager.setCurrentCalendarId(CalendarPresenter.getInstance().getDefaultId());
    }

    /**
     * Extras are positional: mode 1 casts extras[0] to Event, mode 2 casts it to Long as the day,
     * and mode 3 takes two Longs for begin and end. A wrong type fails in the cast, and mode 0
     * reads none.
     */
    private NewEventActivity open(int mode, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewEventActivity.class);
        intent.putExtra("NEActivityInitData", mode);
        if (mode == 1) intent.putExtra("Event", (Event) extras[0]);
        if (mode == 2) intent.putExtra("DateLongTime", (Long) extras[0]);
        if (mode == 3) intent.putExtra("BeginTime", (Long) extras[0]).putExtra("EndTime", (Long) extras[1]);
        activity = Robolectric.buildActivity(NewEventActivity.class, intent).setup().get();
        // Without this idle, the rows are not yet laid out and lookups by index could miss.
        idle();
        return activity;
    }

    /** Lets animations run out, then draws a frame (the row list scrolls while drawn) and lays it out. */
    private void idle() {
        // Advances the main looper one second of clock time, so animations started by the last
        // step end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws for a zero width or height, so the window must already have a
        // laid-out size.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // Runs whatever the draw posted, such as the scroll, before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The list is in tree order, each parent before its children and children in index order,
     * which is why row indexes and get(0) or get(1) pick stable views.
     */
    private <T extends View> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> found) {
        // A matching view that is also a group still has its children searched.
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, found);
    }

    private <T extends View> T one(Class<T> type) {
        // Throws IndexOutOfBoundsException when no view of that type is showing.
        return all(type).get(0);
    }

    private String text(int row) {
        // Assumes the row's second child is its yokoEditText.
        return ((yokoEditText) row(row).getChildAt(1)).getEditText().getText().toString();
    }

    /** Rows in the order the screen adds them: summary, time, reminder, 更多, location, remark. */
    private NewEventBaseView row(int index) {
        return all(NewEventBaseView.class).get(index);
    }

    /** A finger put down at (x, y) of the view, moved by dx, and lifted, through the window. */
    private void touch(View v, float x, float y, float dx) {
        // Coordinates are relative to the view, turned into window coordinates by adding its
        // window location, and then dispatched through the decor view so normal hit testing picks
        // the target.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        // The move is sent only when dx is non-zero; the lift comes 1.5 s after the down, at the
        // moved position.
        if (dx != 0) root.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, at[0] + x + dx, at[1] + y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, at[0] + x + dx, at[1] + y, 0));
        idle();
    }

    private void tap(View v, float x, float y) {
        touch(v, x, y, 0);
    }

    private void click(View v) {
        v.performClick();
        idle();
    }

    /** Opens a row, types into its text field and closes the row with the back key. */
    private void type(int row, String text) {
        click(row(row));
        ((yokoEditText) row(row).getChildAt(1)).getEditText().setText(text);
        pressBack();
    }

    /** Taps a day of the month the date picker shows: a Sunday-first grid under a 52dp header. */
    private void tapDay(int year, int month, int dayOfMonth) {
        YokoDatePicker picker = one(YokoDatePicker.class);
        Calendar first = new GregorianCalendar(year, month, 1);
        int offset = first.get(Calendar.DAY_OF_WEEK) - 1;
        int rows = (offset + first.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        // Example: March 2025 starts on a Saturday, so offset is 6. Its 31 days give rows = (6 +
        // 31 + 6) / 7 = 6. Day 3 is cell 8: column 1, row 1. The header is 52 px at density 1.
        int cell = offset + dayOfMonth - 1, header = Math.round(52 * activity.getResources().getDisplayMetrics().density);
        // The height below the header is shared evenly by the weeks shown.
        float cellHeight = (picker.getHeight() - header) / (float) rows;
        tap(picker, picker.getWidth() / 7f * (cell % 7 + 0.5f), header + cellHeight * (cell / 7 + 0.5f));
    }

    /** Drags the time axis so the focused time moves by the given quarter hours (a quarter is a 24th of the width). */
    private void dragQuarters(int quarters) {
        YokoDoubleScrollTimePicker axis = one(YokoDoubleScrollTimePicker.class);
        // Integer division, so any width left over after 24 parts is dropped.
        int quarter = axis.getWidth() / 24;
        // Drags left by the given quarters plus half a quarter. For example, on a 480 px axis a
        // quarter is 20 px, and 4 quarters drag 90 px left from the middle, at four fifths of the
        // height.
        touch(axis, axis.getWidth() / 2f, axis.getHeight() * 0.8f, -(quarter * quarters + quarter / 2f));
    }

    private void pressOk() {
        // The title bar is the first child of the rows' parent, and its second child is taken as
        // the ok button.
        ViewGroup title = (ViewGroup) ((ViewGroup) row(0).getParent()).getChildAt(0);
        click(title.getChildAt(1));
    }

    private void pressBack() {
        // Only a key-down is dispatched, and the tests rely on the screen acting on it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The events stored on a day, in any calendar, once there are as many as expected. */
    private static List<Event> stored(long dayStart, int expected) {
        // The list is queried again after the wait, so it reflects the store at that moment. With
        // expected 0, the wait ends at once on an empty day.
        TestSupport.waitFor(() -> CalendarPresenter.getInstance().getDayEvent(dayStart, 0).size() == expected);
        return CalendarPresenter.getInstance().getDayEvent(dayStart, 0);
    }

    private static Event withSummary(List<Event> events, String summary) {
        // Returns the first match, or null when no event has that summary.
        for (Event e : events) if (summary.equals(e.getSummary())) return e;
        return null;
    }

    @Test
    public void blankScreenShowsLocationAndRemarkAfterMore() {
        open(0);
        // A blank screen hides location and remark until the 更多 row is clicked, which then hides
        // itself.
        assertEquals(View.GONE, row(4).getVisibility());
        assertEquals(View.GONE, row(5).getVisibility());
        click(row(3));
        assertEquals(View.GONE, row(3).getVisibility());
        assertEquals(View.VISIBLE, row(4).getVisibility());
        assertEquals(View.VISIBLE, row(5).getVisibility());
    }

    @Test
    public void dayAndRangeOpenWithTheirTimes() {
        open(2, day);
        // A day opens with the 更多 row already gone and location showing.
        assertEquals(View.GONE, row(3).getVisibility());
        assertEquals(View.VISIBLE, row(4).getVisibility());
        // Two screens are saved one after the other, and both events fall on 5 March.
        type(0, "day");
        pressOk();
        open(3, day + 9 * HOUR, day + 11 * HOUR);
        type(0, "range");
        pressOk();
        List<Event> events = stored(day, 2);
        Event whole = withSummary(events, "day"), range = withSummary(events, "range");
        // A day becomes a whole-day event from 5 March 00:00 to 6 March 00:00.
        assertEquals(new Date(day), whole.getTimeBegin());
        assertEquals(new Date(day + DAY), whole.getTimeEnd());
        assertTrue(whole.getIsWholeDayEvent());
        // A range keeps its begin and end and is not whole-day.
        assertEquals(new Date(day + 9 * HOUR), range.getTimeBegin());
        assertEquals(new Date(day + 11 * HOUR), range.getTimeEnd());
        assertFalse(range.getIsWholeDayEvent());
    }

    @Test
    public void summaryTypeRemindersLocationAndRemarkAreSaved() {
        open(3, day + 9 * HOUR, day + 10 * HOUR);
        NESummaryTypeItem summary = one(NESummaryTypeItem.class);
        click(summary);
        ((yokoEditText) summary.getChildAt(1)).getEditText().setText("meeting");
        tap(summary, summary.getWidth() / 3f, summary.getHeight() - summary.circleRadius * 2);   // the second type, 工作
        // Opens the reminder picker, chooses its second and fourth options and closes it with
        // back.
        click(one(NEReminderItem.class));
        List<ReminderPickerItem> reminders = all(ReminderPickerItem.class);
        click(reminders.get(1));
        click(reminders.get(3));
        pressBack();
        type(4, "room 1");
        type(5, "bring notes");
        pressOk();
        // Ok with a summary finishes the screen.
        assertTrue(activity.isFinishing());
        Event e = stored(day, 1).get(0);
        assertEquals("meeting", e.getSummary());
        // The second type circle is stored as type 1.
        assertEquals(1, (int) e.getType());
        assertEquals("10", e.getReminders());
        assertEquals("room 1", e.getLocation());
        assertEquals("bring notes", e.getDescription());
        // The event goes into the calendar that initPresenter made current.
        assertEquals(CalendarActivity.getCurrentCalendar(), (long) e.getLocalCalendarId());
    }

    @Test
    public void datesOnTheDatePickerAndTimesOnTheTimePickers() {
        open(3, day + 9 * HOUR, day + 11 * HOUR);
        type(0, "trip");
        click(one(NETimeItem.class));
        tapDay(2025, 2, 3);                  // begin: 3 March
        dragQuarters(4);                     // begin: 10:00
        yokoFinalTimePicker line = one(yokoFinalTimePicker.class);
        int w = line.getWidth();
        // Example: for w = 480 this is 60 + 192 + 80 = 332 px from the left; each term is an
        // integer division.
        tap(line, w / 8 + w / 5 * 2 + w / 6, line.getHeight() / 2f);   // the end time's text: edit the end
        YokoDatePicker picker = one(YokoDatePicker.class);
        // The right end of the date picker's top strip.
        tap(picker, picker.getWidth() * 13 / 14f, 10);   // next month
        tapDay(2025, 3, 2);                  // end: 2 April
        dragQuarters(8);                     // end: 13:00
        pressOk();
        long begin = new GregorianCalendar(2025, 2, 3, 10, 0).getTimeInMillis();
        Event e = stored(begin, 1).get(0);
        assertEquals(new Date(begin), e.getTimeBegin());
        // The end lands in the next month, so the range spans two months.
        assertEquals(new GregorianCalendar(2025, 3, 2, 13, 0).getTime(), e.getTimeEnd());
        assertFalse(e.getIsWholeDayEvent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void endSwitchedOnAfterTheBeginMovedIsTheEndTheAxisShows() throws Exception {
        open(3, day + 20 * HOUR, day + 20 * HOUR);   // timed, the end off
        type(0, "late");
        click(one(NETimeItem.class));
        dragQuarters(8);                     // begin: 22:00, the axis pushes its end to 22:15
        yokoFinalTimePicker line = one(yokoFinalTimePicker.class);
        // A tap at four fifths of the line's width lies right of the begin.
        tap(line, line.getWidth() * 0.8f, line.getHeight() / 2f);   // right of the begin: switch the end on
        pressBack();
        // Saves the screen to the given file and returns it as a bitmap for the pixel scan.
        Bitmap bitmap = TestSupport.screenshot(activity, "target/new-event-screen.png");
        // The time row's texts are dark, its arrow light grey: the widest dark-free run of columns between two dark ones.
        NETimeView row = one(NETimeView.class);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // run is -1 before the first dark column, 0 on a dark column, and it counts light columns
        // after one. A run counts only once a dark column closes it. For example, dark, 3 light,
        // dark gives apart 3; light columns at either end never count.
        int run = -1, apart = 0;
        for (int x = at[0] + row.getPaddingLeft(); x < at[0] + row.getWidth() - row.getPaddingRight(); x++) {
            boolean dark = false;
            // A column is dark when any pixel inside the row's padding has red below 128.
            for (int y = at[1] + row.getPaddingTop(); y < at[1] + row.getHeight() - row.getPaddingBottom(); y++) dark |= Color.red(bitmap.getPixel(x, y)) < 128;
            if (dark && run > 0) apart = Math.max(apart, run);
            run = dark ? 0 : run < 0 ? -1 : run + 1;
        }
        assertTrue("begin and end blocks " + apart + " px apart", apart >= 10);
        pressOk();
        Event e = stored(day, 1).get(0);
        // The saved end is the 22:15 the axis showed, not the 20:00 the screen opened with.
        assertEquals(new Date(day + 22 * HOUR), e.getTimeBegin());
        assertEquals(new Date(day + 22 * HOUR + HOUR / 4), e.getTimeEnd());
    }

    @Test
    public void wholeDayIsSwitchedOnTheTimeAxis() {
        open(3, day + 9 * HOUR, day + 11 * HOUR);
        type(0, "all day");
        click(one(NETimeItem.class));
        YokoDoubleScrollTimePicker axis = one(YokoDoubleScrollTimePicker.class);
        tap(axis, axis.getWidth() * 0.8f, axis.getHeight() * 0.3f);   // the cross that turns the time off
        pressOk();
        Event e = stored(day, 1).get(0);
        // Turning the time off saves the day from midnight to the next midnight.
        assertTrue(e.getIsWholeDayEvent());
        assertEquals(new Date(day), e.getTimeBegin());
        assertEquals(new Date(day + DAY), e.getTimeEnd());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // text with real bounds
    public void existingEventIsShownAndUpdated() {
        Event event = new Event();
        event.setSummary("old");
        event.setType(2);
        event.setReminders("1023");   // all ten reminders: their chips wrap to more rows
        event.setLocation("here");
        event.setDescription("note");
        event.setTimeBegin(new Date(day + 9 * HOUR));
        event.setTimeEnd(new Date(day + 10 * HOUR));
        event.setIsWholeDayEvent(false);
        event.setLocalCalendarId(CalendarActivity.getCurrentCalendar());
        // Added through the presenter and read back, so the event carries its local id when the
        // screen opens it.
        CalendarPresenter.getInstance().addEvent(event);
        event = stored(day, 1).get(0);
        open(1, event);
        assertEquals("old", text(0));
        assertEquals("here", text(4));
        // The remark row shows at once, with no click on 更多.
        assertEquals(View.VISIBLE, row(5).getVisibility());
        // More than two item heights means the reminder chips wrapped to at least a third row.
        assertTrue(one(NEReminderView.class).getHeight() > 2 * activity.getResources().getDimensionPixelSize(com.fenrenix.yoko.R.dimen.NewEvent_ItemHeight));
        type(0, "new");
        pressOk();
        // The count stays 1 when an event is updated, so stored alone could return the old one;
        // this waits for the new summary.
        TestSupport.waitFor(() -> "new".equals(CalendarPresenter.getInstance().getDayEvent(day, 0).get(0).getSummary()));
        Event e = stored(day, 1).get(0);
        // The same local id means the event was updated, not added again.
        assertEquals(event.getLocalId(), e.getLocalId());
        assertEquals("new", e.getSummary());
        // Fields that were not touched keep their stored values.
        assertEquals(2, (int) e.getType());
        assertEquals("1023", e.getReminders());
        assertEquals("note", e.getDescription());
        assertEquals(new Date(day + 10 * HOUR), e.getTimeEnd());
    }

    @Test
    public void eventWithoutSummaryIsRefusedAndTheScreenStays() {
        open(2, day);
        // Ok without a summary keeps the screen, shows the toast and stores nothing.
        pressOk();
        assertFalse(activity.isFinishing());
        assertEquals("请输入事件内容~", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored(day, 0).size());
    }

    @Test
    public void backAsksWhetherToSaveALegalEvent() {
        open(2, day);
        type(0, "kept");
        // An edited event asks on back; the positive button saves it and closes the screen.
        pressBack();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否保存对事件的修改?", shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());

        open(2, day);
        type(0, "dropped");
        pressBack();
        // The negative button closes the screen without saving.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());

        // Clears the last dialog, so the null check below sees only the third round.
        ShadowAlertDialog.reset();
        open(2, day);
        // With nothing typed, back closes the screen without a dialog.
        pressBack();
        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Only the event from the positive button was stored.
        List<Event> events = stored(day, 1);
        assertEquals(1, events.size());
        assertEquals("kept", events.get(0).getSummary());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTypeRingTicksOnlyTheChosenType() {
        open(2, day);
        NESummaryTypeItem summary = one(NESummaryTypeItem.class);
        click(summary);
        Bitmap bitmap = Bitmap.createBitmap(summary.getWidth(), summary.getHeight(), Bitmap.Config.ARGB_8888);
        summary.draw(new Canvas(bitmap));
        int r = summary.circleRadius;
        for (int i = 0; i < 5; i++) {   // the tick's corner in each of the five circles; the default type is the last
            // Samples just left of circle i's centre at width * (i + 1) / 6 − r / 8, and at height
            // − 2r + r / 2. For example, with width 600 and r 40, circle 0 is sampled at x 95, 60
            // px above the bottom. Any colour other than white there counts as a tick.
            assertEquals("type " + i, i == 4, bitmap.getPixel(summary.getWidth() * (i + 1) / 6 - r / 8, summary.getHeight() - 2 * r + r / 2) != Color.WHITE);
        }
    }

    @Test
    public void aTouchAboveTheTitleFieldReachesIt() {
        open(2, day);
        NESummaryTypeItem summary = one(NESummaryTypeItem.class);
        click(summary);
        yokoEditText box = (yokoEditText) summary.getChildAt(1);
        int[] at = new int[2];
        box.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        // Puts the finger down at one fifth of the box's height, above its centre.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + box.getWidth() / 2f, at[1] + box.getHeight() / 5f, 0));
        // Idling 200 ms gives a delayed press state time to be set before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, at[0] + box.getWidth() / 2f + 1, at[1] + box.getHeight() / 5f, 0));
        // The inner edit text is pressed, so the touch reached it.
        assertTrue(box.getEditText().isPressed());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // text with real bounds
    public void fieldAndReminderOptionFillTheirPlaceWherePut() {
        open(0);
        // The content is replaced by a bare frame, so both views are measured outside the screen's
        // own rows.
        FrameLayout frame = new FrameLayout(activity);
        ReminderPickerItem option = new ReminderPickerItem(activity);
        frame.addView(option, new FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(frame);
        idle();
        // The option's height before any text is set.
        int empty = option.getHeight();
        option.setText("准时");   // as an option laid out before its text is set
        idle();
        // Setting text after the first layout must make the option taller.
        assertTrue(option.getHeight() > empty);
        yokoEditText field = new yokoEditText(activity, "name");
        FrameLayout.LayoutParams at50 = new FrameLayout.LayoutParams(200, 300);
        at50.leftMargin = 50;
        frame.addView(field, at50);
        idle();
        // The inner edit text spans the field's full 200 px width, measured from the field's own
        // left edge and not from the 50 px margin.
        assertEquals(0, field.getEditText().getLeft());
        assertEquals(200, field.getEditText().getRight());
    }

    @Test
    public void theEndToggleAboveTheDatesSwitchesTheEndOn() {
        open(3, day + 9 * HOUR, day + 9 * HOUR);   // timed, the end off
        click(one(NETimeItem.class));
        YokoTextView_v2 toggle = all(YokoTextView_v2.class).get(1);   // the focus toggle, then the end toggle
        tap(toggle, toggle.getWidth() / 2f, toggle.getHeight() / 2f);
        // The tap turned the end on.
        assertTrue(one(yokoFinalTimePicker.class).isEndEnable());
    }

    @Test
    public void theOtherBoundMovedToKeepTheGapIsSaved() {
        open(3, day + 9 * HOUR, day + 11 * HOUR);
        type(0, "pushed");
        click(one(NETimeItem.class));
        tapDay(2025, 2, 6);                  // begin: 6 March 09:00, past the end, which moves to 09:15
        pressOk();
        open(3, day + 9 * HOUR, day + 11 * HOUR);
        type(0, "dragged");
        click(one(NETimeItem.class));
        yokoFinalTimePicker line = one(yokoFinalTimePicker.class);
        int w = line.getWidth();
        tap(line, w / 8 + w / 5 * 2 + w / 6, line.getHeight() / 2f);   // the end time's text: edit the end
        YokoDoubleScrollTimePicker axis = one(YokoDoubleScrollTimePicker.class);
        touch(axis, axis.getWidth() / 2f, axis.getHeight() * 0.8f, axis.getWidth() / 24 * 8.5f);   // end 8 quarters back onto the begin, 09:00: restored to 09:15
        pressOk();
        // The pushed event is stored on 6 March and the dragged one on 5 March.
        Event pushed = stored(day + DAY, 1).get(0), dragged = stored(day, 1).get(0);
        // The pushed end is 6 March 09:15, a quarter hour after its moved begin.
        assertEquals(new Date(day + DAY + 9 * HOUR + HOUR / 4), pushed.getTimeEnd());
        assertEquals(new Date(day + 9 * HOUR), dragged.getTimeBegin());
        // The end dragged onto the begin is saved at 09:15, a quarter hour after 09:00.
        assertEquals(new Date(day + 9 * HOUR + HOUR / 4), dragged.getTimeEnd());
    }
}

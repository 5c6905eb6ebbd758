/*
 * Robolectric tests that drive the calendar screen with native graphics against a local AppServer.
 * The server is started before each test and stopped after it. Screens are opened through
 * TestSupport, and the main looper is idled because replies and animations are posted to it.
 * Touches are synthesised as MotionEvents at coordinates worked out from the same width and height
 * fractions the views use. What a view shows is read by drawing it onto a Canvas subclass that
 * records drawText strings or drawBitmap targets. CalendarPresenter and UserInfo are process-wide
 * singletons, so each test relies on the fresh preferences loaded in setUp.
 */
package com.fenrenix.yoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrenix.yoko.Presenter.CalendarPresenter;
import com.fenrenix.yoko.R;
import com.fenrenix.yoko.TestSupport;
import com.fenrenix.yoko.User.UserInfo;
import com.fenrenix.yoko.component.calendar.view.CalendarSelectView;
import com.fenrenix.yoko.component.calendar.view.CreateNewCalendar;
import com.fenrenix.yoko.component.calendar.view.SingleMonthView;
import com.fenrenix.yoko.database.module.CalendarEntry;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.fragment.CalendarMonthFragment;
import com.fenrenix.yoko.fragment.ChangeMonthYearFragment;
import com.fenrenix.yoko.general.GeneralStatus;
import com.fenrenix.yoko.network.netManger.VolleyManager;
import com.fenrenix.yoko.tools.CalendarTools;
import com.fenrenix.yoko.tools.EventTool;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import server.AppServer;

/** The calendar screen, opened after login as LoginActivity opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarActivityTest {
    /**
     * Started in setUp and stopped in tearDown; tests also use it to set the newest version and to
     * read the confirmation code it sent.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // startServer also sets the yoko.server system property, which the version test reads back
        // to build its download link.
        server = TestSupport.startServer();
        // UserInfo is a process-wide singleton: start each test from this run's (empty) preferences
        UserInfo.getInstance().initUserInfo(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Clears the yoko.server property as well, so a later test never reaches a stopped server.
        TestSupport.stopServer(server);
    }

    @Test
    public void monthPagerShowsTodaysMonthWithLunarDatesAndEventsAndSwipes() {
        CalendarActivity activity = TestSupport.openCalendar().get();
        CalendarMonthFragment months = activity.getCalendarMonthFragment();
        Calendar today = Calendar.getInstance();
        // The title month is zero-based in Calendar but shown one-based, so assertTitle formats
        // month + 1.
        assertTitle(activity, today.get(Calendar.YEAR), today.get(Calendar.MONTH));
        assertEquals(today.get(Calendar.MONTH), months.getCurView().getMonth());

        addToday("体检", CalendarPresenter.getInstance().getDefaultId());
        // The event is saved asynchronously, so the test polls the redrawn month until its summary
        // appears.
        TestSupport.waitFor(() -> text(months.getCurView()).contains("体检"));
        String shown = text(months.getCurView());
        // Equal first and last indexes mean exactly one occurrence, because the wait above
        // guarantees at least one.
        assertEquals("drawn once", shown.indexOf("体检"), shown.lastIndexOf("体检"));
        // in today's cell: its row draws it and the cell's list holds it (the test locale's weeks start on Sunday, as the grid's rows)
        SingleMonthView month = months.getCurView();
        // Both Calendar fields are one-based, so subtracting 1 gives grid indexes: a Wednesday in
        // the month's second week becomes [1][3].
        int week = today.get(Calendar.WEEK_OF_MONTH) - 1, day = today.get(Calendar.DAY_OF_WEEK) - 1;
        assertTrue(text(month.getWeekRowItem(week)).contains("体检"));
        assertEquals("体检", month.getMonthDate()[week][day].get(0).getSummary());

        // The swipe runs from 90% to 10% of the pager's width, which should move the pager to the
        // following month.
        swipeLeft(months.getPager());
        Calendar next = (Calendar) today.clone();
        // Moving to day 1 before adding a month keeps the result inside the intended month
        // whatever today's date is.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        assertTitle(activity, next.get(Calendar.YEAR), next.get(Calendar.MONTH));
        assertEquals(next.get(Calendar.MONTH), months.getCurView().getMonth());

        // Jumping straight to a fixed month makes the lunar and solar-term text checkable against
        // known dates.
        months.getPager().setCurrentItem(CalendarTools.getIndexFromDate(2024, Calendar.FEBRUARY));
        TestSupport.idle();
        assertTitle(activity, 2024, Calendar.FEBRUARY);
        // 2024-02-04 is 立春, the 10th the first day of the first lunar month, the 11th its second day
        shown = text(months.getCurView());
        // text() joins each cell's day number to its lunar text, so consecutive cells read as
        // "10正月11初二".
        assertTrue(shown, shown.contains("4立春") && shown.contains("10正月11初二"));
    }

    @Test
    public void aRotatedScreenShowsTheSameMonth() {
        ActivityController<CalendarActivity> controller = TestSupport.openCalendar();
        // recreate() destroys the activity and builds a new one, as a configuration change would,
        // and returns the new instance's fragment.
        CalendarMonthFragment months = controller.recreate().get().getCalendarMonthFragment();
        TestSupport.idle();
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), months.getCurView().getMonth());
    }

    @Test
    public void monthSelectorOpensFromTheTitleAndMovesThePager() {
        CalendarActivity activity = TestSupport.openCalendar().get();
        ChangeMonthYearFragment selector = activity.getChangeMonthYearFragment();
        View frame = activity.findViewById(R.id.fragment_calendar_mian);
        activity.findViewById(R.id.activity_change_time_button).performClick();
        // Advancing the clock by one second lets the selector's opening animation finish before
        // its visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(selector.isShown());
        View picker = selector.getView();
        // The calendar frame is expected to slide down by exactly the picker's height while the
        // picker is open.
        assertTrue(picker.isShown() && frame.getTranslationY() == picker.getHeight());

        // the next-year arrow, then the month "3" (third cell of the first row)
        float h = picker.getHeight(), w = picker.getWidth(), yearRowMiddle = h / 20 + h * 3 / 20;
        // The arrow sits 5 dp left of three quarters of the width, on the year row's middle (h/5;
        // 160 px when h is 800).
        tap(picker, w * 3 / 4 - 5 * picker.getResources().getDisplayMetrics().density, yearRowMiddle);
        // The test treats month cells as six columns spaced (w - w/5)/5 apart from w/10. With w at
        // 1000 the centres are 100, 260, 420, …, so the third is 420.
        tap(picker, w / 10 + 2 * (w - w / 5) / 5, h / 20 + h * 3 / 10 + h / 8);
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // Choosing a month closes the selector and the frame slides back to zero offset.
        assertFalse(selector.isShown());
        assertEquals(0f, frame.getTranslationY(), 0f);
        assertTitle(activity, year, Calendar.MARCH);
        assertEquals(CalendarTools.getIndexFromDate(year, Calendar.MARCH), activity.getCalendarMonthFragment().getPager().getCurrentItem());
    }

    @Test
    public void monthSelectorReachesItsSixthColumnAtItsFirstOpeningAndTakesTheNearestCell() throws Exception {
        CalendarActivity activity = TestSupport.openCalendar().get();
        View picker = activity.getChangeMonthYearFragment().getView(), title = activity.findViewById(R.id.activity_change_time_button);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        title.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The screenshot is written under target/ so the first-opening layout can be inspected
        // after a run.
        TestSupport.screenshot(activity, "target/month-selector.png");

        // "6", the last cell of the first row; then, opened again, the next year's "12"
        float h = picker.getHeight(), w = picker.getWidth(), firstRow = h / 20 + h * 3 / 10 + h / 8;
        // w * 9/10 is the sixth column's centre: 900 when w is 1000.
        tap(picker, w * 9 / 10, firstRow);
        assertEquals(CalendarTools.getIndexFromDate(year, Calendar.JUNE), activity.getCalendarMonthFragment().getPager().getCurrentItem());
        title.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(picker, w * 3 / 4 - 5 * picker.getResources().getDisplayMetrics().density, h / 20 + h * 3 / 20);
        // The second month row lies h/4 below the first, so its sixth cell is "12".
        tap(picker, w * 9 / 10, firstRow + h / 4);
        assertEquals(CalendarTools.getIndexFromDate(year + 1, Calendar.DECEMBER), activity.getCalendarMonthFragment().getPager().getCurrentItem());

        // the margin beyond "6" is no month; right of "5"'s centre, nearer it than "6"'s, is "5"
        title.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At 0.99w (990 when w is 1000) the tap is past the last column's centre plus the spacing,
        // so no month is chosen and the selector stays open.
        tap(picker, w * 0.99f, firstRow);
        assertTrue(activity.getChangeMonthYearFragment().isShown());
        // 0.8w (800) is 60 from "5"'s centre at 740 and 100 from "6"'s at 900, so the nearest cell
        // is "5".
        tap(picker, w * 4 / 5, firstRow);
        assertEquals(CalendarTools.getIndexFromDate(year + 1, Calendar.MAY), activity.getCalendarMonthFragment().getPager().getCurrentItem());
    }

    @Test
    public void bookSelectorShowsEveryTileWholeAtItsFirstOpening() throws Exception {
        CalendarActivity activity = TestSupport.openCalendar().get();
        CalendarPresenter presenter = CalendarPresenter.getInstance();
        for (String name : new String[]{"工作", "家庭", "学习"}) {
            CalendarEntry book = new CalendarEntry();
            book.setSummary(name);
            presenter.addCalendar(book);
        }
        // Four books means the main book plus the three added here. The adds complete
        // asynchronously, hence the polling.
        TestSupport.waitFor(() -> presenter.getAllCalendar().size() == 4);
        activity.findViewById(R.id.activity_calendar_selection).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.screenshot(activity, "target/book-selector.png");

        // the main book, the three books and 新建 (first tile of the second row), each drawn whole inside the view
        CalendarSelectView books = (CalendarSelectView) activity.findViewById(R.id.activity_calendar_select_view);
        RectF view = new RectF(0, 0, books.getWidth(), books.getHeight());
        List<RectF> tiles = new ArrayList<>();
        // Only drawBitmap is intercepted. Each tile's destination rectangle is mapped through the
        // canvas's current matrix, so translations applied while drawing count toward its final
        // position.
        books.draw(new Canvas(Bitmap.createBitmap(books.getWidth(), books.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                RectF tile = new RectF(dst);
                getMatrix().mapRect(tile);
                tiles.add(tile);
            }
        });
        // Five tiles: the main book, the three added books and the 新建 tile.
        assertEquals(5, tiles.size());
        for (RectF tile : tiles) {
            // RectF.contains requires the whole tile to lie within the view's bounds, not just
            // overlap them.
            assertTrue(tile + " in " + view, view.contains(tile));
        }
    }

    @Test
    public void aTapThatDriftsOnTheFirstPageStillChoosesTheBook() {
        CalendarActivity activity = TestSupport.openCalendar().get();
        CalendarPresenter presenter = CalendarPresenter.getInstance();
        CalendarEntry book = new CalendarEntry();
        book.setSummary("工作");
        presenter.addCalendar(book);
        TestSupport.waitFor(() -> presenter.getAllCalendar().size() == 2);
        TextView title = (TextView) activity.findViewById(R.id.activity_calendar_selection);
        CalendarSelectView books = (CalendarSelectView) activity.findViewById(R.id.activity_calendar_select_view);
        title.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // the finger lifts 3 px right of where it touched: a tap, neither a drag nor a long press
        long t = SystemClock.uptimeMillis();
        // Slot 1 is the tile after the main book, here the 工作 book.
        float x = tileX(books, 1), y = tileY(books);
        books.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP arrives 50 ms after DOWN, well before a long press could trigger, and only 3 px away.
        books.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + 3, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("工作", title.getText().toString());
        // The test expects no tile to remain marked active after a plain tap.
        assertEquals(-1, books.getActivedIndex());
    }

    @Test
    public void calendarBooksAreChosenCreatedRenamedAndDeleted() {
        CalendarActivity activity = TestSupport.openCalendar().get();
        CalendarMonthFragment months = activity.getCalendarMonthFragment();
        CalendarPresenter presenter = CalendarPresenter.getInstance();
        // Kept so the deletion step can check that the current book and the moved events return to
        // this id.
        long defaultId = presenter.getDefaultId();
        addToday("家事", defaultId);
        TestSupport.waitFor(() -> text(months.getCurView()).contains("家事"));
        TextView title = (TextView) activity.findViewById(R.id.activity_calendar_selection);
        CalendarSelectView books = (CalendarSelectView) activity.findViewById(R.id.activity_calendar_select_view);
        CreateNewCalendar editor = (CreateNewCalendar) activity.findViewById(R.id.view_calendar_calendarEditor);

        // new book: the tile after the main one, a name, 保存; the new book is then chosen
        title.performClick();
        TestSupport.idle();
        assertTrue(activity.isCalendarSelectOpened() && books.isShown());
        // With only the main book present, slot 1 is the new-book tile, which opens the editor.
        tap(books, tileX(books, 1), tileY(books));
        editor.getCalendarEditText().setText("工作");
        // The test takes the editor's second child to be its 保存 button.
        editor.getChildAt(1).performClick();
        TestSupport.waitFor(() -> "工作".equals(title.getText().toString()));
        // The new book is expected second in the presenter's list, right after the main book.
        long work = presenter.getAllCalendar().get(1).getLocalId();
        assertEquals(work, CalendarActivity.getCurrentCalendar());
        addToday("开会", work);
        TestSupport.waitFor(() -> text(months.getCurView()).contains("开会"));
        // With 工作 chosen, the month shows only 工作's events, so the main book's 家事 disappears.
        assertFalse(text(months.getCurView()).contains("家事"));

        // the main book shows every book's events; choosing 工作 again shows only its own
        tap(books, tileX(books, 0), tileY(books));
        // The title changes at once on a tap, but the month's events are reloaded asynchronously,
        // hence the wait that follows.
        assertEquals("主日历本", title.getText().toString());
        TestSupport.waitFor(() -> text(months.getCurView()).contains("家事"));
        assertFalse(activity.isCalendarSelectOpened());
        title.performClick();
        tap(books, tileX(books, 1), tileY(books));
        assertEquals("工作", title.getText().toString());
        TestSupport.waitFor(() -> !text(months.getCurView()).contains("家事"));

        // rename: a long press opens the editor with the name
        title.performClick();
        // A long press on a book tile opens the editor filled with that book's current name.
        longPress(books, tileX(books, 1), tileY(books));
        assertEquals("工作", editor.getCalendarEditTextResult());
        editor.getCalendarEditText().setText("项目");
        editor.getChildAt(1).performClick();
        TestSupport.waitFor(() -> "项目".equals(title.getText().toString()));
        assertEquals("项目", presenter.getAllCalendar().get(1).getSummary());

        // delete: the badge on the long-pressed tile's top right corner; its events go to the main book
        longPress(books, tileX(books, 1), tileY(books));
        // tileX + bound/2 is the tile's right edge and padding is its top edge, so the tap lands
        // on the top-right corner.
        tap(books, tileX(books, 1) + bound(books) / 2, padding(books));
        TestSupport.waitFor(() -> "主日历本".equals(title.getText().toString()));
        // Only the main book is left after the delete.
        assertEquals(1, presenter.getAllCalendar().size());
        assertEquals(defaultId, CalendarActivity.getCurrentCalendar());
        List<Event> events = presenter.getDayEvent(System.currentTimeMillis(), defaultId);
        // Both 家事 and the moved 开会 are now today's events in the main book.
        assertEquals(2, events.size());
        TestSupport.waitFor(() -> text(months.getCurView()).contains("开会") && text(months.getCurView()).contains("家事"));
    }

    @Test
    public void sideMenuShowsTheUserOpensFeedbackAndLogsOut() throws Exception {
        int[] entries = {R.id.tell_ceo, R.id.tell_programmer, R.id.tell_artist};
        String[] titles = {"联系CEO", "联系程序员", "联系设计师"};
        CalendarActivity activity = TestSupport.openCalendar().get();
        for (int entry : entries) {
            // While no user is logged in, each feedback entry only shows a toast and starts
            // nothing.
            openMenu(activity);
            activity.findViewById(entry).performClick();
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }

        TestSupport.logInByPhone(server, "12345678901");
        // A new screen is opened so it reads the user just stored by the login.
        activity = TestSupport.openCalendar().get();
        openMenu(activity);
        // The phone number is shown with its middle four digits masked.
        assertEquals("123****8901", ((TextView) activity.findViewById(R.id.phone_number)).getText().toString());
        for (int i = 0; i < entries.length; i++) {
            openMenu(activity);
            activity.findViewById(entries[i]).performClick();
            Intent feedback = shadowOf(activity).getNextStartedActivity();
            assertEquals(FeedBackActivity.class.getName(), feedback.getComponent().getClassName());
            assertEquals(titles[i], feedback.getStringExtra("title"));
            // Entries carry feedback types 1, 2 and 3 in the order of the entries array.
            assertEquals(i + 1, feedback.getIntExtra("feedbackType", 0));
        }

        openMenu(activity);
        activity.findViewById(R.id.logout).performClick();
        // Reloading from preferences checks that logging out cleared the stored login, not just
        // the in-memory flag.
        UserInfo.getInstance().initUserInfo(activity.getApplicationContext());
        assertFalse(UserInfo.getInstance().isLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Lets the menu finish sliding, taps the drawer icon unless the menu is open, and checks the menu shows. */
    private static void openMenu(CalendarActivity activity) {
        // A slide from an earlier step may still be running, so the visibility check waits for it
        // to end first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (!activity.findViewById(R.id.phone_number).isShown()) {
            activity.findViewById(R.id.activity_calendar_drawer).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(activity.findViewById(R.id.phone_number).isShown());
    }

    @Test
    public void theMonthFragmentWatchesTheSystemTimeWhileTheScreenLives() {
        ActivityController<CalendarActivity> controller = TestSupport.openCalendar();
        // The month fragment should be registered while the screen is alive and removed once it is
        // destroyed.
        GeneralStatus.SystemTimeReigster register = GeneralStatus.getInstance().getSystemTimeReigster();
        CalendarMonthFragment months = controller.get().getCalendarMonthFragment();
        assertTrue(register.getRegisters().contains(months));
        // Notifying with a null argument must complete while the fragment is registered, or the
        // test stops here.
        register.notifyWatchers(null);
        // Runs the activity through pause, stop and destroy, after which the fragment should have
        // deregistered.
        controller.pause().stop().destroy();
        assertFalse(register.getRegisters().contains(months));
    }

    @Test
    public void aNewerVersionOnTheServerOffersItsDownload() throws Exception {
        String url = System.getProperty("yoko.server") + "/download/yoko-2.apk";
        // Version 2 is taken as newer than the installed app's; the second half uses version 1,
        // which offers no download.
        server.setNewestVersion(2, "2.0", url);
        CalendarActivity activity = openAndWaitForVersionCheck();
        // a phone without the stock browser, with another app that views links
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, links);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("新的版本2.0已上线"));
        Button yes = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("是", yes.getText().toString());
        // Pressing 是 should start a VIEW intent for the server's download URL.
        yes.performClick();
        TestSupport.idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(url, download.getDataString());

        // Clears the recorded dialogs so the assertNull below only sees a dialog the second
        // opening might show.
        ShadowDialog.reset();
        server.setNewestVersion(1, "1.0", url);
        openAndWaitForVersionCheck();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Opens the calendar screen and waits until the version check's reply has been handled. */
    private static CalendarActivity openAndWaitForVersionCheck() {
        AtomicBoolean checked = new AtomicBoolean();
        // The listener is added before the screen opens, so the check request cannot finish
        // unnoticed. REQUEST_FINISHED is matched by URL because other requests share the queue.
        VolleyManager.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().contains("/version/check")) {
                checked.set(true);
            }
        });
        CalendarActivity activity = TestSupport.openCalendar().get();
        TestSupport.waitFor(checked::get);
        return activity;
    }

    private static void addToday(String summary, long calendarId) {
        Event event = new Event();
        event.setSummary(summary);
        event.setType(EventTool.DefaultTypeLong);
        event.setLocalCalendarId(calendarId);
        // Adds the event at the current moment through the presenter's quick-add path.
        CalendarPresenter.getInstance().quickAdd(event, new Date(), false);
    }

    /** Centre of the book selector's tile in the given slot of its first row (slot 0: the main book). */
    private static float tileX(CalendarSelectView books, int slot) {
        // The cast truncates as the view does: a width of 1080 gives a gap of 50 (from 50.544).
        float gap = (int) (books.getWidth() * 0.0468f);
        // Tiles are bound wide with a gap between them. With a gap of 50 and a bound of 208, slot
        // 1's centre is 50 + 258 + 104 = 412.
        return gap + slot * (bound(books) + gap) + bound(books) / 2;
    }

    private static float tileY(CalendarSelectView books) {
        return padding(books) + bound(books) / 2;
    }

    /** The selector's top padding and tile size, as it works them out from its width. */
    private static float padding(CalendarSelectView books) {
        // A width of 1080 gives a padding of 67 (from 67.5).
        return (int) (books.getWidth() * 0.0625f);
    }

    private static float bound(CalendarSelectView books) {
        // Two tile rows share the actual height less the top and bottom padding and one gap. A
        // height of 600 at width 1080 gives (600 - 134 - 50) / 2 = 208.
        return (books.getActualHeight() - 2 * padding(books) - (int) (books.getWidth() * 0.0468f)) / 2;
    }

    private static void longPress(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding DOWN while the clock advances one second lets the view's long-press timeout fire
        // before UP arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle();
    }

    /** A finger touching (x, y) of the view and lifting at once. */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Lifting 50 ms after the touch at the same point keeps the gesture a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling afterwards lets any animation the tap started run to completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void assertTitle(CalendarActivity activity, int year, int month) {
        // Month is zero-based: MARCH (2) should show as "03月".
        assertEquals(String.format("%02d月", month + 1), ((TextView) activity.findViewById(R.id.Current_month)).getText().toString());
        assertEquals("" + year, ((TextView) activity.findViewById(R.id.Current_year)).getText().toString());
    }

    /** A finger dragging from the right edge to the left one. */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, each 0.08 of the width and 20 ms apart, carry the finger from 0.9 to 0.1
            // of the width before UP.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, view.getWidth() * (0.9f - i * 0.08f), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** What the view draws as text, joined in drawing order (a cell: day number, then two lunar characters). */
    private static String text(View view) {
        StringBuilder texts = new StringBuilder();
        // Bitmap.createBitmap rejects a zero size, so an unlaid-out view still gets a 1×1 bitmap
        // to draw into.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Only this drawText overload is recorded, so text drawn through other overloads
                // is not captured.
                texts.append(text);
            }
        });
        return texts.toString();
    }
}

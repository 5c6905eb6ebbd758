package com.fenrenix.yoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenrenix.yoko.Presenter.CalendarPresenter;
import com.fenrenix.yoko.R;
import com.fenrenix.yoko.TestSupport;
import com.fenrenix.yoko.User.UserInfo;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.fragment.CalendarMonthFragment;
import com.fenrenix.yoko.tools.CalendarTools;
import com.fenrenix.yoko.tools.EventTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // UserInfo is a process-wide singleton: start each test from this run's (empty) preferences
        UserInfo.getInstance().initUserInfo(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    @Test
    public void monthPagerShowsTodaysMonthWithLunarDatesAndEventsAndSwipes() {
        CalendarActivity activity = TestSupport.openCalendar().get();
        CalendarMonthFragment months = activity.getCalendarMonthFragment();
        Calendar today = Calendar.getInstance();
        assertTitle(activity, today.get(Calendar.YEAR), today.get(Calendar.MONTH));
        assertEquals(today.get(Calendar.MONTH), months.getCurView().getMonth());
        assertTrue(text(months.getCurView()).contains(today.get(Calendar.DAY_OF_MONTH) + ""));

        Event event = new Event();
        event.setSummary("体检");
        event.setType(EventTool.DefaultTypeLong);
        CalendarPresenter.getInstance().quickAdd(event, today.getTime(), false);
        TestSupport.waitFor(() -> text(months.getCurView()).contains("体检"));
        String shown = text(months.getCurView());
        assertEquals("one day's cell", shown.indexOf("体检"), shown.lastIndexOf("体检"));

        swipeLeft(months.getPager());
        Calendar next = (Calendar) today.clone();
        next.add(Calendar.MONTH, 1);
        assertTitle(activity, next.get(Calendar.YEAR), next.get(Calendar.MONTH));
        assertEquals(next.get(Calendar.MONTH), months.getCurView().getMonth());
        assertFalse(text(months.getCurView()).contains("体检"));

        months.getPager().setCurrentItem(CalendarTools.getIndexFromDate(2024, Calendar.FEBRUARY));
        TestSupport.idle();
        assertTitle(activity, 2024, Calendar.FEBRUARY);
        // 2024-02-04 is 立春, the 10th the first day of the first lunar month, the 11th its second day
        shown = text(months.getCurView());
        assertTrue(shown, shown.contains("4立春") && shown.contains("10正月11初二"));
    }

    private static void assertTitle(CalendarActivity activity, int year, int month) {
        assertEquals(String.format("%02d月", month + 1), ((TextView) activity.findViewById(R.id.Current_month)).getText().toString());
        assertEquals("" + year, ((TextView) activity.findViewById(R.id.Current_year)).getText().toString());
    }

    /** A finger dragging from the right edge to the left one. */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, view.getWidth() * (0.9f - i * 0.08f), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** What the view draws as text, joined in drawing order (a cell: day number, then two lunar characters). */
    private static String text(View view) {
        StringBuilder texts = new StringBuilder();
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.append(text);
            }
        });
        return texts.toString();
    }
}

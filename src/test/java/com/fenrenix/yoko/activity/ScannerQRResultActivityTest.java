/*
 * Opens ScannerQRResultActivity over a calendar screen that openCalendar prepares. The screen is
 * given either a YOKOActivity under the "ScannerData" extra or no extra at all. The tests check
 * the texts shown and that ok and cancel both return to CalendarActivity with the expected flags.
 * They also check whether the scanned event reached the presenter's store for the day of begin.
 */
package com.fenrenix.yoko.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.fenrenix.yoko.Presenter.CalendarPresenter;
import com.fenrenix.yoko.R;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.database.module.YOKOActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static com.fenrenix.yoko.TestSupport.idle;
import static com.fenrenix.yoko.TestSupport.openCalendar;
import static com.fenrenix.yoko.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The QR result screen, opened over the calendar screen with and without a scanned activity. */
@RunWith(RobolectricTestRunner.class)
public class ScannerQRResultActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CalendarPresenter presenter = CalendarPresenter.getInstance();
    /**
     * 13 March 2024 at 08:30; month 2 counts from zero. Every query uses this day.
     */
    private final Date begin = new GregorianCalendar(2024, 2, 13, 8, 30).getTime();

    @Before
    public void setUp() {
        openCalendar();
    }

    @Test
    public void showsTheFirstEventAndOkAddsItToTheCurrentCalendar() {
        ScannerQRResultActivity screen = open(new YOKOActivity("读书会", Collections.singletonList(event())));
        // The screen shows the activity's name and the fields of its first event.
        assertEquals("读书会", text(screen, R.id.qr_result_activity_name));
        assertEquals("Reading", text(screen, R.id.qr_result_detail_title));
        // The end, 14 March at 16:00, is expected as "14日16:0".
        assertEquals("2024年3月13日8:30 - 14日16:0", text(screen, R.id.qr_result_detail_time));
        assertEquals("Library", text(screen, R.id.qr_result_detail_location));
        assertEquals("Chapter one", text(screen, R.id.qr_result_detail_introduction));

        // Ok adds the event to the current calendar and returns to the calendar screen.
        screen.findViewById(R.id.QR_result_ok).performClick();
        assertReturnsToCalendar(screen);
        waitFor(() -> dayEvents().size() == 1);
        assertEquals("Reading", dayEvents().get(0).getSummary());
        assertEquals(CalendarActivity.getCurrentCalendar(), (long) dayEvents().get(0).getLocalCalendarId());
    }

    @Test
    public void cancelAndAMissingExtraAddNothing() {
        ScannerQRResultActivity screen = open(new YOKOActivity("读书会", Collections.singletonList(event())));
        // Cancel returns without adding anything.
        screen.findViewById(R.id.QR_resule_cancel).performClick();
        assertReturnsToCalendar(screen);

        // With no extra, both texts are empty and ok still returns.
        screen = open(null);
        assertEquals("", text(screen, R.id.qr_result_activity_name));
        assertEquals("", text(screen, R.id.qr_result_detail_title));
        screen.findViewById(R.id.QR_result_ok).performClick();
        assertReturnsToCalendar(screen);
        // Lets any posted work finish, so the count of 0 covers both the cancel and the ok without
        // data.
        idle();
        assertEquals(0, dayEvents().size());
    }

    private ScannerQRResultActivity open(YOKOActivity scanned) {
        Intent intent = new Intent(app, ScannerQRResultActivity.class);
        // A null leaves the extra unset, which is the missing-extra case.
        if (scanned != null) {
            intent.putExtra("ScannerData", scanned);
        }
        return Robolectric.buildActivity(ScannerQRResultActivity.class, intent).setup().get();
    }

    /**
     * A timed event from begin to 14 March 16:00, with a location and description for the detail
     * texts.
     */
    private Event event() {
        Event event = new Event();
        event.setSummary("Reading");
        event.setType(0);
        event.setTimeBegin(begin);
        event.setTimeEnd(new GregorianCalendar(2024, 2, 14, 16, 0).getTime());
        event.setIsWholeDayEvent(false);
        event.setReminders("0");
        event.setLocation("Library");
        event.setDescription("Chapter one");
        return event;
    }

    private List<Event> dayEvents() {
        // Queries the day of begin, with the same second argument the other tests pass.
        return presenter.getDayEvent(begin.getTime(), 0);
    }

    private static String text(ScannerQRResultActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void assertReturnsToCalendar(ScannerQRResultActivity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly clear-top and single-top, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
    }
}

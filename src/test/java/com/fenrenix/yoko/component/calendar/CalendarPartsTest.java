/*
 * Draws the calendar's card and triangle drawables onto real bitmaps, and lays out its label,
 * radar chart and edit field inside a bare activity. Each check makes sure a part follows the
 * bounds or data it is given after it was first drawn or measured. Native graphics mode makes text
 * measuring and pixel reads real. The tests catch Canvas.drawText calls or read single pixels
 * rather than comparing whole images.
 */
package com.fenrenix.yoko.component.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenrenix.yoko.component.calendar.drawable.CalendarTypeDrawable;
import com.fenrenix.yoko.component.calendar.drawable.TriangleDrawable;
import com.fenrenix.yoko.component.calendar.view.NewCalendarEditText;
import com.fenrenix.yoko.component.calendar.view.RadarChartView;
import com.fenrenix.yoko.component.calendar.view.YokoTextView_v2;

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

/** The calendar's own drawables and small views, drawn and laid out alone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarPartsTest {

    @Test
    public void drawablesDrawOnlyWhatTheirBoundsHold() {
        // 1 September 2025 is a Monday: its 30 days from column 1 take five rows, which must end
        // two side margins (2 * 300 / 10) above the card's bottom
        CalendarTypeDrawable card = new CalendarTypeDrawable(RuntimeEnvironment.getApplication().getResources(), "工作", Color.BLUE);
        card.setBounds(0, 0, 300, 300);
        card.setYear(2025);
        card.setMonth(Calendar.SEPTEMBER);
        // A one-element array, so the anonymous Canvas below can update it; it keeps the largest
        // baseline y seen.
        float[] lowest = {0};
        card.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                float[] at = {x, y};
                // Maps the baseline through the canvas's current transform, so any translate or
                // scale the drawable applied is counted and the y is in bitmap pixels.
                getMatrix().mapPoints(at);
                lowest[0] = Math.max(lowest[0], at[1]);
            }
        });
        // 240 is the 300 px card less the two 30 px margins.
        assertTrue("lowest baseline " + lowest[0], lowest[0] <= 240);

        // drawn at 40 px, then at 20 px: only the small triangle shows
        TriangleDrawable triangle = new TriangleDrawable();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        triangle.setBounds(0, 0, 40, 40);
        triangle.draw(new Canvas(bitmap));
        // Clears the 40 px drawing, so only the second draw, at 20 px bounds, is left on the
        // bitmap.
        bitmap.eraseColor(Color.TRANSPARENT);
        triangle.setBounds(0, 0, 20, 20);
        triangle.draw(new Canvas(bitmap));
        // (10, 13) lies within the 20 px bounds and must be painted, while (20, 28) lies outside
        // them and must stay transparent.
        assertNotEquals(0, bitmap.getPixel(10, 13));
        assertEquals(0, bitmap.getPixel(20, 28));
    }

    @Test
    public void viewsFollowWhatIsSetAfterTheirLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        YokoTextView_v2 label = new YokoTextView_v2(activity);
        label.setText("Begin");
        frame.addView(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RadarChartView radar = new RadarChartView(activity);
        // Starts the chart with an empty list, so its first layout and draw happen with no values.
        radar.setValues(new ArrayList<>());
        frame.addView(radar, 400, 400);
        // Advancing the main looper by a second runs the queued layout passes and anything posted
        // while the views attach.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Width measured for the short text, compared below after the text grows.
        int narrow = label.getWidth();

        label.setText("Begin and end");
        radar.setValues(new ArrayList<>(Arrays.asList(3, 5, 1, 4, 2)));
        // The second idle lets the relayout asked for by setText, and the new chart values, go
        // through a new measure pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(narrow + " -> " + label.getWidth(), label.getWidth() > narrow);
        // The chart is drawn after its values changed on an already laid-out view; this draw only
        // has to complete.
        radar.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));

        // as from a layout file: the editor's field takes focus on a touch
        assertTrue(new NewCalendarEditText(activity, Robolectric.buildAttributeSet().build()).isFocusableInTouchMode());
    }
}

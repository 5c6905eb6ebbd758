/*
 * Sends feedback through FeedBackActivity, opened from the calendar screen's side menu, to a local
 * AppServer, then checks what the server stored. Each test starts the server and logs a phone user
 * in first, because the menu only opens feedback for a logged-in user.
 */
package com.fenrenix.yoko.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrenix.yoko.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.AppServer;

import static com.fenrenix.yoko.TestSupport.logInByPhone;
import static com.fenrenix.yoko.TestSupport.openCalendar;
import static com.fenrenix.yoko.TestSupport.startServer;
import static com.fenrenix.yoko.TestSupport.stopServer;
import static com.fenrenix.yoko.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** FeedBackActivity opened from the calendar screen's side menu, sending to the server stand-in with a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    private AppServer server;

    @Before
    public void signIn() throws Exception {
        server = startServer();
        // Logging in first makes the programmer entry start FeedBackActivity rather than show a
        // toast.
        logInByPhone(server, "13800138000");
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    @Test
    public void feedbackReachesTheServerWithItsTypeAndEmptyTextIsRefused() throws Exception {
        CalendarActivity calendar = openCalendar().get();
        calendar.findViewById(R.id.tell_programmer).performClick();
        // The intent recorded by the click carries the title and feedback type.
        Intent intent = shadowOf(calendar).getNextStartedActivity();
        // The activity is built from that intent, so it shows the title the calendar screen chose.
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
        assertEquals("联系程序员", ((TextView) activity.findViewById(R.id.feedback_title)).getText().toString());

        // With empty text, sending only shows the feedback_empty toast and the activity stays
        // open.
        activity.findViewById(R.id.feedback_send).performClick();
        assertEquals(activity.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.feedback_content)).setText("日历很好用\n谢谢");
        activity.findViewById(R.id.feedback_send).performClick();
        // Sending goes through the network queue, so the test waits until the activity finishes
        // after the reply.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
        List<JSONObject> stored = server.storedFeedback();
        assertEquals(1, stored.size());
        // Type 2 belongs to the programmer entry, and the content keeps its newline.
        assertEquals(2, stored.get(0).getInt("feedbackType"));
        assertEquals("联系程序员", stored.get(0).getString("title"));
        assertEquals("日历很好用\n谢谢", stored.get(0).getString("content"));
    }
}

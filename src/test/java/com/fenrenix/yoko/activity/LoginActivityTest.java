/*
 * Drives LoginActivity under Robolectric against an AppServer that startServer starts before each
 * test and stopServer stops after it. Tests fill fields with type, press views with click or with
 * real touch events, and then read the outcome from toasts, the started activity the shadow
 * records, the UserInfo singleton, default shared preferences, and the server's record of codes it
 * sent. assertCalendarOpened is the shared end check: it waits until the activity is finishing and
 * then requires the next started activity to be CalendarActivity. Background work is awaited with
 * TestSupport.waitFor before any assertion depends on it.
 */
package com.fenrenix.yoko.activity;

import static com.fenrenix.yoko.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.TestSupport;
import com.fenrenix.yoko.User.UserInfo;

import calendarprovider.CalendarProviderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/** The launcher screen against the server stand-in: phone, stored, platform and no-name logins. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Eleven digits; the first test types the same number with one digit fewer to get a refusal.
     */
    private static final String PHONE = "13800138000";
    /**
     * Replaced for every test; tests ask it which code it last sent to a number.
     */
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void badNumberOrCodeIsRefusedBeforeAnyRequest() {
        // setup() runs create, start and resume, so the form is live before anything is typed.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.login_mobile_et, "1380013800");
        // Requesting a code and logging in each refuse the short number with their own toast, so
        // each button checks the number itself.
        click(activity, R.id.request_confirm_code);
        assertEquals("请输入有效的手机号", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.login_login_btn);
        assertEquals("手机号不合理", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.login_mobile_et, PHONE);
        // With the number now valid, a three-character code makes the refusal move on to the code.
        type(activity, R.id.login_passwd_et, "123");
        click(activity, R.id.login_login_btn);
        assertEquals("请输入有效的验证码", ShadowToast.getTextOfLatestToast());
        // No code was ever sent to PHONE, so none of the three refusals reached the server.
        assertNull(server.lastCodeSentTo(PHONE));
    }

    @Test
    public void phoneLoginWithTheCodeSentOpensTheCalendar() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        // Robolectric's frames advance the clock, so the whole countdown runs while the looper idles:
        // one frame a second keeps it short.
        List<String> labels = new ArrayList<>();
        // Collects every label the resend view shows, in order, so the countdown can be checked
        // after it has run.
        TextView resend = activity.findViewById(R.id.request_confirm_code);
        resend.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                labels.add(s.toString());
            }
        });
        ShadowChoreographer.setFrameDelay(Duration.ofSeconds(1));
        type(activity, R.id.login_mobile_et, PHONE);
        click(activity, R.id.request_confirm_code);
        waitFor(() -> "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The countdown must pass its 59- and 30-second labels and end back on the request label.
        assertTrue(labels.contains("59秒后可重发！") && labels.contains("30秒后可重发！"));
        assertEquals("获取验证码", labels.get(labels.size() - 1));
        // The code is read from the server, so the test never has to know how codes are made.
        String code = server.lastCodeSentTo(PHONE);

        // Picks a code that differs from the sent one: "0000", or "1111" if the server happened to
        // send "0000".
        type(activity, R.id.login_passwd_et, code.equals("0000") ? "1111" : "0000");
        click(activity, R.id.login_login_btn);
        // A wrong code ends in the failure toast and starts no activity.
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(activity, R.id.login_passwd_et, code);
        click(activity, R.id.login_login_btn);
        // With the right code, the calendar opens, the phone number becomes the user name and an
        // access token is stored.
        assertCalendarOpened(activity);
        assertEquals(PHONE, UserInfo.getInstance().getUserName());
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(activity).getString(UserInfo.ACCESS_TOKEN, null));
        // Closes the screen through pause, stop and destroy so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // draws as a phone does: a recycled bitmap throws
    public void storedLoginLogsInByItselfAtStartAndAgainWhenReopened() throws Exception {
        // Leaves a stored login behind, which each later start then uses.
        TestSupport.logInByPhone(server, PHONE);
        // Two rounds: the first is the first start, and the second is a reopen after the first
        // screen was destroyed.
        for (int start = 0; start < 2; start++) {
            ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
            View image = controller.get().findViewById(R.id.login_loading_image);
            // The loading image shows while the stored login runs.
            assertEquals(View.VISIBLE, image.getVisibility());
            // Draws the loading image under native graphics into a 100 x 100 bitmap, where drawing
            // a recycled bitmap would throw.
            image.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
            assertCalendarOpened(controller.get());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void storedLoginThatCannotSyncGivesTheFormBack() throws Exception {
        TestSupport.logInByPhone(server, PHONE);
        System.setProperty("yoko.server", "http://127.0.0.1:1"); // the server can't be reached
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the server unreachable, the stored login fails and shows the failure toast.
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        // The loading image is gone, so the form is back in view.
        assertEquals(View.GONE, activity.findViewById(R.id.login_loading_image).getVisibility());
        View login = activity.findViewById(R.id.login_login_btn);
        // A real down and up five pixels inside the login button, dispatched through the activity,
        // checks that the button can be reached by touch and not only by performClick.
        int[] at = new int[2];
        login.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        TestSupport.idle();
        // The bad-number toast shows that the touch reached the button's own check.
        assertEquals("手机号不合理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void platformLoginStoresTheUserAndItsPortrait() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity, R.id.login_qq);
        click(activity, R.id.login_weibo); // within the 5 s guard: ignored
        // The first platform click opens the calendar.
        assertCalendarOpened(activity);
        // getNextStartedActivity consumes the intent it returns, so this null means the second
        // click started nothing more.
        assertNull(shadowOf(activity).getNextStartedActivity());
        UserInfo user = UserInfo.getInstance();
        assertEquals("user_type_qq", user.getUserType());
        assertEquals("QQ用户", user.getUserName());
        // The user id is also written to default preferences.
        assertEquals(user.getUserId(), PreferenceManager.getDefaultSharedPreferences(activity).getString(UserInfo.USER_ID, null));
        // The portrait path is set later than the login; once it is set, the file must have
        // content.
        waitFor(() -> user.getPortraitSavePath() != null);
        assertTrue(new File(user.getPortraitSavePath()).length() > 0);
        // saved, then read back as at the next start
        String portrait = user.getPortraitSavePath();
        // Saves the user, clears the path and gender in memory, then reloads with initUserInfo, as
        // at the next start.
        user.saveUserData();
        user.setPortraitSavePath(null);
        user.setGender(null);
        user.initUserInfo(activity);
        assertEquals(portrait, user.getPortraitSavePath());
        assertEquals("", user.getGender());   // the server stand-in's gender
    }

    @Test
    public void tryingTheAppOpensTheCalendarWithTheGuide() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity, R.id.login_try);
        Intent intent = assertCalendarOpened(activity);
        // Trying the app signs in the no-name user.
        assertEquals("no_name_user_id", UserInfo.getInstance().getUserId());
        // CalendarActivity needs a provider under CalendarContract.AUTHORITY;
        // CalendarProviderStandIn is registered there.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        // Starts the calendar with the very intent LoginActivity sent, so the guide check covers
        // what that intent carries.
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.new_guide_view).getVisibility());
    }

    /**
     * Waits until the activity is finishing, then takes the next started intent from the shadow.
     * This consumes that intent, so a later call returns only a newer one or null.
     */
    private static Intent assertCalendarOpened(LoginActivity activity) {
        waitFor(activity::isFinishing);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * setText fires text watchers but sends no key events.
     */
    private static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * performClick calls the listener with no touch and no hit testing.
     */
    private static void click(LoginActivity activity, int id) {
        activity.findViewById(id).performClick();
    }
}

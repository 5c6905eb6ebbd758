package com.fenrenix.yoko;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;

import com.fenrenix.yoko.Presenter.CalendarPresenter;
import com.fenrenix.yoko.Presenter.ICalendarPresenterInitListener;
import com.fenrenix.yoko.User.UserInfo;
import com.fenrenix.yoko.activity.CalendarActivity;
import com.fenrenix.yoko.network.API.APILogin;
import com.fenrenix.yoko.network.netManger.VolleyManager;

import calendarprovider.CalendarProviderStandIn;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.AppServer;

/** Shared setup for the screen tests: the server stand-in, a phone login, the calendar screen. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the server stand-in on a loopback port and points the app at it. */
    public static AppServer startServer() throws Exception {
        AppServer server = new AppServer();
        System.setProperty("yoko.server", server.start());
        return server;
    }

    public static void stopServer(AppServer server) {
        server.stop();
        System.clearProperty("yoko.server");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Volley, the store and the thread pools deliver on the paused main looper: idle it until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Logs the phone in through the server as LoginActivity does, and stores the user. */
    public static void logInByPhone(AppServer server, String phone) throws Exception {
        UserInfo user = UserInfo.getInstance();
        user.initUserInfo(RuntimeEnvironment.getApplication());
        AtomicReference<Object> reply = new AtomicReference<>();
        APILogin.requestConfirmCode(phone, reply::set, reply::set, VolleyManager.getInstance().getRequestQueue());
        waitFor(() -> reply.get() != null);
        reply.set(null);
        APILogin.verifyPhoneAndConfirmCode(phone, server.lastCodeSentTo(phone), reply::set, reply::set);
        waitFor(() -> reply.get() != null);
        JSONObject data = ((JSONObject) reply.get()).getJSONObject("data");
        user.setAccessToken(data.getString("access_token"));
        user.setUserId(data.getString("user_id"));
        user.setRefreshToken(data.getString("refresh_token"));
        user.setUserNickName(phone);
        user.setUserType(APILogin.USER_TYPE_PHONE);
        user.saveUserData();
        user.setIsLogin(true);
    }

    /**
     * Opens the calendar screen the way LoginActivity does (the calendar data made ready first),
     * with the phone's calendar provider registered; the new-user guide is marked as seen.
     */
    public static ActivityController<CalendarActivity> openCalendar() {
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        // The user as stored in this test's preferences (a login from an earlier test does not carry over).
        UserInfo user = UserInfo.getInstance();
        user.initUserInfo(RuntimeEnvironment.getApplication());
        user.setNewUser(false);
        AtomicBoolean ready = new AtomicBoolean();
        CalendarPresenter.getInstance().initCalendarPresenter(new ICalendarPresenterInitListener() {
            @Override
            public void onCalendarInitFinish() {
                ready.set(true);
            }

            @Override
            public void onCalendarInitFail(Exception error) {
                throw new AssertionError(error);
            }
        });
        waitFor(ready::get);
        ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                .setup();
        assertNotNull(controller.get());
        idle();
        return controller;
    }

    /** Draws the activity's screen as shown (native graphics give real pixels) and saves it as a PNG. */
    public static Bitmap screenshot(Activity activity, String path) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }
}

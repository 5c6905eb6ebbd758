/*
 * Each test gets a new AppServer from its field, starts it before the test and publishes the
 * address that start() returns under the system property yoko.server, then stops it and clears the
 * property afterwards. Volley delivers replies on Robolectric's paused main looper, so every
 * helper stores what its callback received in an AtomicReference, and await idles the looper until
 * that reference is set. The login test reads the code the server recorded for the phone. The
 * calendar test puts the login's tokens on the UserInfo singleton, then pushes, lists and deletes
 * an entry with APISync.
 */
package com.fenrenix.yoko.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrenix.yoko.User.UserInfo;
import com.fenrenix.yoko.database.module.CalendarEntry;
import com.fenrenix.yoko.network.API.APILogin;
import com.fenrenix.yoko.network.API.APISync;
import com.fenrenix.yoko.network.netManger.VolleyManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import server.AppServer;

/** APILogin and APISync as the app calls them, against the server stand-in on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    /**
     * The one number both requestCode and verify use; the code is looked up by this number with
     * lastCodeSentTo, so they must agree.
     */
    private static final String PHONE = "13800138000";
    /**
     * JUnit 4 builds a new test instance for each test method, so no test sees codes or calendars
     * left by another.
     */
    private final AppServer server = new AppServer();

    @Before
    public void startServer() throws Exception {
        System.setProperty("yoko.server", server.start());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so the address of a stopped server does not stay set for later tests in the same
        // JVM.
        System.clearProperty("yoko.server");
    }

    @Test
    public void phoneLoginTakesOnlyTheCodeSentToThatPhone() throws Exception {
        String code = requestCode();
        assertTrue(code.matches("\\d{4}"));
        // A code that cannot be the real one: "0000" unless the real code is "0000", in which case
        // "1111".
        assertFalse(verify(code.equals("0000") ? "1111" : "0000").getBoolean("result"));

        // Verifying the same code a second time still succeeds, so the test can compare two logins
        // of the same phone.
        JSONObject first = verify(code).getJSONObject("data");
        JSONObject second = verify(code).getJSONObject("data");
        assertFalse(first.getString("access_token").isEmpty());
        assertFalse(first.getString("refresh_token").isEmpty());
        assertEquals(first.getString("user_id"), second.getString("user_id"));
        // Each verify issues a new access token, while the user id stays the same.
        assertNotEquals(first.getString("access_token"), second.getString("access_token"));
    }

    @Test
    public void pushedCalendarComesBackInTheListUntilDeleted() throws Exception {
        JSONObject login = verify(requestCode()).getJSONObject("data");
        // The APISync calls below are made only after this login state is set.
        UserInfo.getInstance().setAccessToken(login.getString("access_token"));
        UserInfo.getInstance().setRefreshToken(login.getString("refresh_token"));
        UserInfo.getInstance().setIsLogin(true);

        CalendarEntry calendar = new CalendarEntry();
        calendar.setSummary("Work");
        calendar.setCreateTime(1000L);
        calendar.setUpdateTime(2000L);
        JSONObject added = sync(listener -> APISync.updateCalendarToService(calendar, listener, true));
        String uuid = added.getJSONObject("calendarEntry").getString("uuid");

        // Index 0 is the only entry, because this server was started empty for this test.
        JSONObject listed = sync(APISync::pullCalendarList).getJSONArray("calendar").getJSONObject(0)
                .getJSONObject("calendarEntry");
        assertEquals(uuid, listed.getString("uuid"));
        assertEquals("Work", listed.getString("summary"));

        calendar.setId(uuid);
        calendar.setDeleted(true);
        sync(listener -> APISync.updateCalendarToService(calendar, listener, false));
        assertEquals(0, sync(APISync::pullCalendarList).getJSONArray("calendar").length());

        // a bad token: the server answers result false, which the listener reports to its watcher
        // and to onError
        UserInfo.getInstance().setAccessToken("bad-token");
        AtomicReference<Object> finished = new AtomicReference<>();
        AtomicReference<Object> error = new AtomicReference<>();
        APISync.pullCalendarList(new APISync.APISyncListener(new APISync.APISyncTaskWatcher(1) {
            @Override
            public void onTasksFinish(boolean isSuccessful) {
                finished.set(isSuccessful);
            }
        }) {
            @Override
            public void onSuccess(JSONObject response) {
                finished.set(response);
            }

            @Override
            public void onError() {
                error.set(true);
            }
        });
        assertEquals(false, await(finished));
        // Read without waiting: only finished is awaited.
        assertEquals(true, error.get());
    }

    private String requestCode() throws InterruptedException {
        // Both callbacks store into one reference. The check that a JSONObject arrived is what
        // tells success from error.
        AtomicReference<Object> reply = new AtomicReference<>();
        APILogin.requestConfirmCode(PHONE, reply::set, reply::set, VolleyManager.getInstance().getRequestQueue());
        assertTrue(await(reply) instanceof JSONObject);
        // The code is taken from the server's record for the phone, not from the reply.
        return server.lastCodeSentTo(PHONE);
    }

    private static JSONObject verify(String code) throws InterruptedException {
        AtomicReference<Object> reply = new AtomicReference<>();
        APILogin.verifyPhoneAndConfirmCode(PHONE, code, reply::set, reply::set);
        // A reply that is not a JSONObject makes this cast throw, which fails the calling test.
        return (JSONObject) await(reply);
    }

    /** Runs one APISync call and returns the data its listener got, or fails on onError. */
    private static JSONObject sync(Consumer<APISync.APISyncListener> call) throws InterruptedException {
        AtomicReference<Object> reply = new AtomicReference<>();
        call.accept(new APISync.APISyncListener() {
            @Override
            public void onSuccess(JSONObject response) {
                reply.set(response);
            }

            @Override
            public void onError() {
                reply.set("onError");
            }
        });
        return (JSONObject) await(reply);
    }

    /** Volley delivers on the paused main looper: idle it until the listener has run. */
    private static Object await(AtomicReference<Object> reply) throws InterruptedException {
        // At most 1000 rounds, each an idle plus a 10 ms sleep, so roughly ten seconds before
        // giving up. The sleep gives Volley's network thread time to finish.
        for (int i = 0; i < 1000 && reply.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("the listener never ran", reply.get());
        return reply.get();
    }
}

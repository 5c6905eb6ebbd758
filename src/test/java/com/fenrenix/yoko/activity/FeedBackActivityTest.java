package com.fenrenix.yoko.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.User.UserInfo;
import com.fenrenix.yoko.network.API.APILogin;
import com.fenrenix.yoko.network.netManger.VolleyManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FeedBackActivity as the side menu opens it, sending to the server stand-in with a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    private static final String PHONE = "13800138000";
    private final AppServer server = new AppServer();

    @Before
    public void signIn() throws Exception {
        System.setProperty("yoko.server", server.start());
        APILogin.requestConfirmCode(PHONE, r -> { }, e -> { }, VolleyManager.getInstance().getRequestQueue());
        for (int i = 0; i < 500 && server.lastCodeSentTo(PHONE) == null; i++) {
            idle();
        }
        AtomicReference<Object> reply = new AtomicReference<>();
        APILogin.verifyPhoneAndConfirmCode(PHONE, server.lastCodeSentTo(PHONE), reply::set, reply::set);
        for (int i = 0; i < 500 && reply.get() == null; i++) {
            idle();
        }
        UserInfo.getInstance().setAccessToken(((JSONObject) reply.get()).getJSONObject("data").getString("access_token"));
        UserInfo.getInstance().setIsLogin(true);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("yoko.server");
    }

    @Test
    public void feedbackReachesTheServerWithItsTypeAndEmptyTextIsRefused() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class)
                .putExtra("feedbackType", 2).putExtra("title", "联系程序员");
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
        assertEquals("联系程序员", ((TextView) activity.findViewById(R.id.feedback_title)).getText().toString());

        activity.findViewById(R.id.feedback_send).performClick();
        assertEquals(activity.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.feedback_content)).setText("日历很好用\n谢谢");
        activity.findViewById(R.id.feedback_send).performClick();
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
        List<JSONObject> stored = server.storedFeedback();
        assertEquals(1, stored.size());
        assertEquals(2, stored.get(0).getInt("feedbackType"));
        assertEquals("联系程序员", stored.get(0).getString("title"));
        assertEquals("日历很好用\n谢谢", stored.get(0).getString("content"));
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}

package com.fenrenix.yoko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrenix.yoko.activity.LoginActivity;

import calendarprovider.CalendarProviderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import server.AppServer;

/**
 * Starts the app's launcher screen (LoginActivity) on a fresh install, with the server stand-in
 * running and the phone's calendar provider stand-in registered, prints what it shows and saves a
 * screenshot to target/login-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void loginScreenShowsPhoneCodeAndLoginButton() throws Exception {
        AppServer server = TestSupport.startServer();
        System.out.println("Server stand-in: " + System.getProperty("yoko.server"));
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.findViewById(R.id.login_mobile_et).isShown());
        assertTrue(activity.findViewById(R.id.login_passwd_et).isShown());
        TextView requestCode = (TextView) activity.findViewById(R.id.request_confirm_code);
        assertTrue(requestCode.isShown());
        assertEquals("获取验证码", requestCode.getText().toString());
        TextView login = (TextView) activity.findViewById(R.id.login_login_btn);
        assertTrue(login.isShown());
        assertEquals("登录", login.getText().toString());
        // No stored login: the loading image stays hidden and the form is usable.
        assertFalse(activity.findViewById(R.id.login_loading_image).isShown());

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        File png = new File("target/login-screen.png");
        TestSupport.screenshot(activity, png.getPath());
        System.out.println("Screenshot: " + png.getAbsolutePath());
        TestSupport.stopServer(server);
    }

    /** Prints each shown TextView's text (an empty field's hint in brackets). */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            System.out.println(tv.length() > 0 ? tv.getText() : "[" + tv.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

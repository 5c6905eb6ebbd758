/*
 * Starts TestActivity through its full start-up lifecycle and checks that the frame setContentView
 * fills holds exactly one child, the root its layout placed there.
 */
package com.fenrenix.yoko.activity;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    @Test
    public void opensWithItsLayout() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}

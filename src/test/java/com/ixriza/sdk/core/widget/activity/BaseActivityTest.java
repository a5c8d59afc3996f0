/*
 * Checks that BaseActivity calls a subclass's onCreateActivity while the screen is created, and
 * that closeAllActivity finishes every screen still open. Screen is a minimal subclass that
 * records the call.
 */
package com.ixriza.sdk.core.widget.activity;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Public and static so that Robolectric can build it as an activity.
     */
    public static class Screen extends BaseActivity {
        boolean created;

        @Override
        protected void onCreateActivity(Bundle savedInstanceState) {
            created = true;
        }
    }

    @Test
    public void subclassesInitialiseInOnCreateActivityAndCloseAllFinishesEach() {
        Screen first = Robolectric.buildActivity(Screen.class).setup().get();
        Screen second = Robolectric.buildActivity(Screen.class).setup().get();
        assertTrue(first.created && second.created);

        // One static call finishes both screens, so BaseActivity must track every instance
        // created.
        BaseActivity.closeAllActivity();
        assertTrue(first.isFinishing() && second.isFinishing());
    }
}

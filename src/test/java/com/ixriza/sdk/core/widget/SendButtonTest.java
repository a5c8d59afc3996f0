/*
 * Tests of SendButton's two roles. start shows the loading text and spinner and disables the
 * button, and stop restores the idle text and enables it again. addRelatedEditText ties the
 * enabled state to every related field being non-empty, and while loading, text changes do not
 * enable the button.
 */
package com.ixriza.sdk.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ixriza.sdk.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendButtonTest {

    @Test
    public void startStopSwapLabelAndSpinnerAndAnEmptyRelatedFieldDisables() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SendButton button = new SendButton(activity);
        View spinner = button.findViewById(R.id.loading_iv);
        // The first text is shown while loading, the second when idle.
        button.customText("Sending", "Send");

        button.start();
        assertEquals("Sending", button.getText().toString());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertFalse(button.isEnabled());
        button.stop();
        assertEquals("Send", button.getText().toString());
        assertEquals(View.GONE, spinner.getVisibility());
        assertTrue(button.isEnabled());

        EditText email = new EditText(activity);
        EditText password = new EditText(activity);
        button.addRelatedEditText(email);
        button.addRelatedEditText(password);
        email.setText("a@b.c");
        // Only one of the two related fields has text, so the button stays disabled.
        assertFalse(button.isEnabled());
        password.setText("secret");
        assertTrue(button.isEnabled());
        button.start();
        password.setText("secret2");
        // Both fields have text, yet start's lock holds until stop.
        assertFalse(button.isEnabled()); // locked while loading
        button.stop();
        assertTrue(button.isEnabled());
        // Emptying any related field disables the button again.
        email.setText("");
        assertFalse(button.isEnabled());
    }
}

/*
 * Calls JavaUtils' static entries as the engine does once AppActivity is set up, and checks each
 * answer against the Robolectric shadows of the Android services behind it. One test covers device
 * facts, the clipboard, the wake lock and the deep link. The other schedules notifications as
 * alarms, fires one, and cancels them singly and then all at once.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

/** The device bridge and local notifications, called as the engine calls them after AppActivity starts. */
@RunWith(RobolectricTestRunner.class)
public class JavaUtilsTest {
    private AppActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void deviceBridgeAnswersFromTheDevice() {
        assertEquals(Build.MODEL, JavaUtils.getDeviceModel());
        assertEquals(Build.VERSION.SDK_INT, JavaUtils.getSystemIntVersion());

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM operator set, the carrier reads as the placeholder; once the shadow sets
        // operator 45204, that code comes back as is.
        assertEquals("[no Carrier]", JavaUtils.getCarrier());
        shadowOf(telephony).setSimOperator("45204");
        assertEquals("45204", JavaUtils.getCarrier());

        JavaUtils.copy("invite code 42");
        // The copy, like the wake lock calls below, takes effect only after the main looper runs,
        // so each is followed by an idle.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        JavaUtils.wakeLockAcquire();
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        JavaUtils.wakeLockRelease();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wakeLock.isHeld());

        JavaUtils.setDeepLinkURI("game://gift/7");
        assertEquals("game://gift/7", JavaUtils.getDeepLinkURI());
        assertTrue(JavaUtils.isDeepLinkInited);
    }

    @Test
    public void notificationIsPostedWhenItsAlarmFiresAndCancelled() {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // The last argument is the repeat interval in milliseconds: 0 schedules a single alarm,
        // 86400000 repeats daily and 604800000 weekly.
        JavaUtils.addNotify("Your troops are ready", "Troops", "1000", 7, 0);
        JavaUtils.addNotify("", "Daily reward", "60000", 8, 86400000);
        JavaUtils.addNotify("", "Weekly event", "120000", 9, 604800000);
        assertEquals(3, shadowAlarms.getScheduledAlarms().size());
        // The next alarm is the one for id 7: its interval is 0, and firing it posts notification
        // 7.
        ShadowAlarmManager.ScheduledAlarm once = shadowAlarms.peekNextScheduledAlarm();
        assertEquals(0, once.getIntervalMs());

        shadowAlarms.fireAlarm(once);
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf(notifications).getNotification(7);
        // The title is not the second argument passed above; the first argument becomes the text.
        assertEquals("Rise of the Kings", shadowOf(posted).getContentTitle().toString());
        assertEquals("Your troops are ready", shadowOf(posted).getContentText().toString());

        JavaUtils.removeNotify(7);
        assertNull(shadowOf(notifications).getNotification(7));
        // Removing id 8 cancels its daily alarm, leaving only the weekly one for id 9.
        JavaUtils.removeNotify(8);
        List<ShadowAlarmManager.ScheduledAlarm> left = shadowAlarms.getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals(604800000, left.get(0).getIntervalMs());

        // Clears every remaining alarm and broadcasts a badge count of 0, which is read back as
        // the last broadcast.
        JavaUtils.removeAllNotify("all");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowAlarms.getScheduledAlarms().isEmpty());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent badge = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(0, badge.getIntExtra("badge_count", -1));
    }
}

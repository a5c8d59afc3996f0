/*
 * Checks that starting AppActivity on this channel starts the expansion download service. The
 * service, started with that intent, stops itself after going foreground with a registered
 * notification channel, while the activity keeps running. Its alarm receiver then starts the
 * service again.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The expansion download on the forvnobb channel, which uses expansion files. */
@RunWith(RobolectricTestRunner.class)
public class SampleDownloaderServiceTest {

    @Test
    public void theGameStartsTheDownloadAndTheRefusedLicenceStopsItWhileTheGameGoesOn() {
        Application app = RuntimeEnvironment.getApplication();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SampleDownloaderService.class.getName(), started.getComponent().getClassName());

        SampleDownloaderService service = Robolectric.buildService(SampleDownloaderService.class, started)
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        String channel = shadowOf(service).getLastForegroundNotification().getChannelId();
        // The foreground notification's channel must exist, or Android 8 and later would reject
        // the notification.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(channel));
        assertFalse(activity.isFinishing());
        assertEquals("", service.getPublicKey());
        assertEquals(0, service.getSALT().length);
        assertEquals(SampleAlarmReceiver.class.getName(), service.getAlarmReceiverClassName());

        // A bare intent is enough for the receiver to start the download service again.
        new SampleAlarmReceiver().onReceive(app, new Intent());
        assertEquals(SampleDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}

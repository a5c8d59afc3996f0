/*
 * Schedules local notifications through AlarmManager and posts them when the alarm fires.
 * alarmNotify parses the JSON and arms a broadcast PendingIntent whose request code is the
 * notification id and whose extra holds the whole JSON. It also records the id in shared
 * preferences. AlarmReceiver reads the JSON back from that extra and posts a notification under
 * the same id. cancelNotify undoes all three by id: the alarm, any posted notification and the
 * stored id.
 */
package org.cocos2dx.lua;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Local notifications for the Lua side: an alarm per notification id, built from the JSON that
 * JavaUtils.addNotify makes. With "tag" = "once" the alarm fires once, otherwise it repeats every
 * "intervalAtMillis". The ids scheduled are kept so that the string form of cancelNotify can cancel all.
 */
public class Cocos2dxAlarmManager {
    /**
     * Carries the whole notification JSON, so the receiver needs nothing else to build the
     * notification.
     */
    private static final String EXTRA_JSON = "notify_json";
    private static final String CHANNEL_ID = "cocos2dx_notify";
    private static final String PREFS = "cocos2dx_alarm";
    private static final String KEY_IDS = "ids";

    public static void alarmNotify(Context context, String json) {
        try {
            JSONObject notify = new JSONObject(json);
            int id = notify.getInt("id");
            // triggerOffset is in milliseconds from now, so 60000 fires one minute after this
            // call.
            long triggerAt = System.currentTimeMillis() + notify.getLong("triggerOffset");
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = pendingIntent(context, id, json);
            // A missing tag reads as an empty string and so takes the repeating branch. There a
            // missing intervalAtMillis throws, and the catch then skips both the alarm and the
            // stored id.
            if ("once".equals(notify.optString("tag"))) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            } else {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, notify.getLong("intervalAtMillis"), pendingIntent);
            }
            // Scheduling the same id again replaces its alarm, since the PendingIntent matches,
            // and the set keeps one entry for that id.
            Set<String> ids = scheduledIds(context);
            ids.add(String.valueOf(id));
            prefs(context).edit().putStringSet(KEY_IDS, ids).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void cancelNotify(Context context, int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The intent without the extra still matches the scheduled one, because PendingIntent
        // matching ignores extras.
        alarmManager.cancel(pendingIntent(context, id, null));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        Set<String> ids = scheduledIds(context);
        ids.remove(String.valueOf(id));
        prefs(context).edit().putStringSet(KEY_IDS, ids).apply();
    }

    /** Cancels every notification scheduled, whatever the tag. */
    public static void cancelNotify(Context context, String tag) {
        // The loop walks its own copy of the ids, so each inner cancelNotify that rewrites the
        // stored set does not change it.
        for (String id : scheduledIds(context)) {
            cancelNotify(context, Integer.parseInt(id));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    private static PendingIntent pendingIntent(Context context, int id, String json) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        if (json != null) {
            intent.putExtra(EXTRA_JSON, json);
        }
        // FLAG_UPDATE_CURRENT puts the latest JSON into an existing PendingIntent with the same
        // id.
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Set<String> scheduledIds(Context context) {
        // A copy is made because the set that SharedPreferences returns must not be changed.
        return new HashSet<>(prefs(context).getStringSet(KEY_IDS, new HashSet<>()));
    }

    /** Posts the notification when its alarm fires. */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject notify = new JSONObject(intent.getStringExtra(EXTRA_JSON));
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // From Android O a notification needs a channel, and creating an existing channel
                // again does not add a second one. The title serves as the channel's name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            notify.optString("title"), NotificationManager.IMPORTANCE_DEFAULT));
                }
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setTicker(notify.optString("ticker"))
                        .setContentTitle(notify.optString("title"))
                        .setContentText(notify.optString("text"))
                        .setAutoCancel(true);
                if (launch != null) {
                    builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
                }
                // The id matches the alarm's request code, so a repeat replaces the earlier
                // notification and cancelNotify(int) can remove it.
                manager.notify(notify.getInt("id"), builder.build());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

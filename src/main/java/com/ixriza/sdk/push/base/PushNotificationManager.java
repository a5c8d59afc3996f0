/*
 * Builds and posts system notifications for remote and local push messages. notify reports
 * receipt, then sends silent pushes to PushInfoStore. Other pushes are dropped with a reported
 * reason while the app is in the foreground, and otherwise go to sendNotification. notifyLocal
 * either hands the custom data to a routed local-push provider (foreground) or posts on the local
 * channel. sendNotification calls createNotification, which resolves icons, an optional downloaded
 * large image and a target activity, and wraps the PushInfo as JSON in a PendingIntent keyed by
 * the notify id; on API 26+ it registers the channel before posting.
 */
package com.ixriza.sdk.push.base;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.ixriza.sdk.component.imageloader.IxriZaImageLoader;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.ImageUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.push.base.model.PushInfo;
import com.ixriza.sdk.push.base.model.ReceivedPushData;
import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.LocalPushProviderService;

/**
 * 包含生产推送通知和生产本地通知
 */
public class PushNotificationManager {

    /**
     * Looked up as a drawable resource name for the small icon; when no such resource exists (id
     * <= 0) the app icon is used instead.
     */
    private static String DEFAULT_PW_IMAGE_NAME = "pw_notification";

    /**
     * Intent extra key carrying the PushInfo serialized by Gson; public, so other classes can read
     * the extra with the same key.
     */
    public static String KEY_PUSH_INFO = "key_push_info";

    /**
     * Returns null when context or data is null or when no launch intent can be resolved;
     * otherwise returns a built notification that is not yet posted.
     */
    private static Notification createNotification(Context context, String channelId,
                                                   ReceivedPushData data) {
        if (data == null || context == null) {
            return null;
        }
        PushInfo pushInfo = data.getPushInfo();
        String title = data.getTitle();
        String body = data.getBody();

        String packageName = context.getPackageName();
        String appName = AppUtil.getAppName(context);
        int appIcon = AppUtil.getAppIcon(context);
        int smallIcon;
        // With an empty body the title becomes the text and the title is blanked, so the builder
        // falls back to the app name; e.g. title "Sale", body "" gives content title = app name,
        // content text = "Sale".
        if (TextUtils.isEmpty(body)) {
            body = title;
            title = "";
        }
        smallIcon = ImageUtil.getDrawableResId(context, DEFAULT_PW_IMAGE_NAME);
        if (smallIcon <= 0) {
            smallIcon = appIcon;
        }

        // 增加大图标
        Bitmap largeIcon = null;
        // Any exception from the image load is only logged and leaves largeIcon null, so the app
        // icon, decoded as a bitmap, is used below.
        if (pushInfo != null && !StringUtil.isEmpty(pushInfo.getPushImage())) {
            try {
                largeIcon = (Bitmap) IxriZaImageLoader.getInstance(context).downloadWithSync(IxriZaImageLoader.TYPE_BITMAP, context, pushInfo.getPushImage());
            } catch (Exception exception) {
                IxriZaLogger.logError("common", exception);
            }
        }
        if (largeIcon == null) {
            largeIcon = BitmapFactory.decodeResource(context.getResources(), appIcon);
        }

        // 取第一个在meta-data中声明了pushHandler的Activity
        Class<Activity> activityCls = null;
        // Scans this package's activities in the order PackageManager returns them; the first
        // whose meta-data holds a non-null "pushHandler" string wins. Any failure, including a
        // class that cannot be loaded, is logged and leaves activityCls null, falling back to the
        // launch intent.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activities = packageInfo.activities;
            if (activities != null) {
                for (ActivityInfo activity : activities) {
                    Bundle metaData = activity.metaData;
                    if (metaData != null && metaData.getString("pushHandler") != null) {
                        activityCls = (Class<Activity>) Class.forName(activity.name);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }

        Intent launchIntent;
        if (activityCls != null) {
            launchIntent = new Intent(context, activityCls);
        } else {
            launchIntent = AppUtil.getLaunchIntent(context);
        }
        // With neither a handler activity nor a launch intent there is nothing to open, so no
        // notification is produced.
        if (launchIntent == null) {
            return null;
        }
        // The JSON extra and the task flags are added only when pushInfo exists; otherwise the
        // intent keeps whatever flags it already had.
        if (pushInfo != null) {
            launchIntent.putExtra(KEY_PUSH_INFO, new Gson().toJson(pushInfo));
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }

        PendingIntent pendingIntent;
        // The notify id doubles as the request code, so distinct ids keep distinct pending
        // intents, while a repeated id with FLAG_UPDATE_CURRENT replaces the earlier extras.
        // FLAG_IMMUTABLE is only available from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, data.getNotifyId(), launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, data.getNotifyId(), launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // From API 26 the platform builder takes the channel id; below that channelId is ignored
        // and the compat builder gets the same settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder notificationBuilder = new Notification.Builder(context, channelId);
            notificationBuilder.setTicker(body);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
            notificationBuilder.setSmallIcon(smallIcon);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setContentTitle(TextUtils.isEmpty(title) ? appName : title);
            notificationBuilder.setContentText(body);
            if (largeIcon != null) {
                notificationBuilder.setLargeIcon(largeIcon);
            }
            return notificationBuilder.build();
        }

        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context);
        notificationCompatBuilder.setTicker(body);
        notificationCompatBuilder.setWhen(System.currentTimeMillis());
        notificationCompatBuilder.setAutoCancel(true);
        notificationCompatBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationCompatBuilder.setSmallIcon(smallIcon);
        notificationCompatBuilder.setContentIntent(pendingIntent);
        notificationCompatBuilder.setContentTitle(TextUtils.isEmpty(title) ? appName : title);
        notificationCompatBuilder.setContentText(body);
        if (largeIcon != null) {
            notificationCompatBuilder.setLargeIcon(largeIcon);
        }
        return notificationCompatBuilder.build();
    }

    /**
     * Only reads the channel id resource; the channel itself is created in sendNotification.
     */
    public static String getChannelIdOfLocal(Context context) {
        return context.getString(R.string.sdk_local_push_notification_channel_id);
    }

    /**
     * 静默推送，凡是u中同时包含aps和jingmo的都认为是静默推送
     */
    private static boolean isSilentPush(ReceivedPushData receivedPushData) {
        // Plain substring checks on the raw u string rather than JSON parsing, so both words
        // anywhere in u qualify; a null u means not silent. receivedPushData itself must be
        // non-null.
        String u = receivedPushData.getU();
        return u != null && u.contains("aps") && u.contains("jingmo");
    }

    public static void notify(ReceivedPushData receivedPushData) {
        // Nothing is reported or shown when the application context is unavailable.
        Context context = IxriZaCore.getApplicationContext();
        if (context == null) {
            return;
        }

        //上报接收内容
        PushManager.getInstance().receivePushEventReport(receivedPushData, null, null);
        // Silent pushes never produce a notification, whatever the foreground state.
        if (isSilentPush(receivedPushData)) {
            try {
                // Failures in silent handling are logged so they do not reach the caller.
                PushInfoStore.handleSilentPush(receivedPushData);
            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        } else {
            // Visible pushes are shown only while the app is in the background; in the foreground
            // a second report carrying a reason message is sent and nothing is displayed.
            if (!IxriZaCore.isAppRunningOnBackground()) {
                PushManager.getInstance().receivePushEventReport(receivedPushData, null, "app不在后台，不处理推送消息");
            } else {
                String channelId = context.getString(R.string.sdk_push_notification_channel_id);
                String channelName = context.getString(R.string.sdk_push_notification_channel_name);
                sendNotification(context, receivedPushData, channelId, channelName);
            }
        }
    }

    public static void notifyLocal(Context context, ReceivedPushData receivedPushData) {
        if (receivedPushData == null || context == null) {
            return;
        }
        // In the foreground no notification is posted; the custom data string goes to the provider
        // found by ARouterUtil, and if either the provider or customInfo is null the message is
        // dropped without a report.
        if (!IxriZaCore.isAppRunningOnBackground()) {
            //在游戏进程中，发路由包，调起本地推送
            LocalPushProviderService localPushProviderService = ARouterUtil.navigation(LocalPushProviderService.class);
            PushInfo.CustomInfo customInfo = null;
            PushInfo pushInfo = receivedPushData.getPushInfo();
            if (pushInfo != null) {
                customInfo = pushInfo.getCustomInfo();
            }
            if (localPushProviderService != null && customInfo != null) {
                localPushProviderService.onHandleMessage(customInfo.getData());
            }
        } else {
            //在游戏进程外，直接弹出通知框
            String channelId = context.getString(R.string.sdk_local_push_notification_channel_id);
            String channelName = context.getString(R.string.sdk_local_push_notification_channel_name);
            sendNotification(context, receivedPushData, channelId, channelName);
        }
    }

    /**
     * Both the remote and the local path end here. The channel is created on every call on API
     * 26+, which the platform accepts for an existing id. Posting with the notify id means a
     * repeated id replaces the earlier notification.
     */
    private static void sendNotification(Context context, ReceivedPushData receivedPushData,
                                         String channelId, String channelName) {
        Notification notification = createNotification(context, channelId, receivedPushData);
        if (notification == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(receivedPushData.getNotifyId(), notification);
    }
}

/*
 * Exposes static helpers that the game side calls for clipboard copy, device and build details,
 * the SIM carrier, scheduled notifications, a screen wake lock and a stored deep-link URI. init
 * must run first: it stores the activity that every service lookup, resource read, alarm call and
 * UI-thread post goes through, and it creates the wake lock. Clipboard writes, wake-lock changes
 * and the badge reset are posted to the UI thread, while alarm scheduling and cancelling run on
 * the calling thread. Notification requests are turned into a JSON string and passed to
 * Cocos2dxAlarmManager.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;

import com.ixriza.sdk.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaUtils {
    /**
     * Null until init runs, so any method here that uses it must be called after init.
     */
    private static Cocos2dxActivity instance = null;
    /**
     * Created once in init; acquire and release are both posted to the UI thread, so they run in
     * the order they were posted.
     */
    private static PowerManager.WakeLock wakeLock;
    private static String JAVAUTILS = "JAVAUTILS";
    public static String deepLinkURI = "";
    public static boolean isDeepLinkInited = false;

    public static void init(Cocos2dxActivity activity){
        JavaUtils.instance = activity;
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // PowerManager wake locks are reference-counted by default, so each wakeLockAcquire needs
        // a matching wakeLockRelease before the screen can dim.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyWakeLock");
    }

    public static void copy(final String text){
        // The text parameter is final so the posted Runnable can capture it.
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager)instance.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            }
        });
    }

    public static String getDeviceModel(){
        return android.os.Build.MODEL;
    }
    public static String getDeviceBrand(){
        return android.os.Build.BRAND;
    }
    public static String getFingerPrint(){
        return android.os.Build.FINGERPRINT;
    }
    public static String getDeviceName(){
        return android.os.Build.DEVICE;
    }
    public static String getDeviceManufacturer(){
        return android.os.Build.MANUFACTURER;
    }
    public static String getSystemVersion(){
        return android.os.Build.VERSION.RELEASE;
    }
    /**
     * Unlike getSystemVersion's release string, this gives the API level as an int for numeric
     * comparisons.
     */
    public static int getSystemIntVersion(){
        return Build.VERSION.SDK_INT;
    }

    public static String getCarrier() {
        TelephonyManager mTelephonyManager = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the numeric operator code, and an empty or null result falls
        // through to the "[no Carrier]" marker.
        String spnString = mTelephonyManager.getSimOperator();
        if(spnString != null && spnString.length() > 0){
            return spnString;
        }
        else{
            return "[no Carrier]";
        }
    }

    /**
     * triggerOffset arrives as a decimal string and Long.parseLong throws NumberFormatException on
     * bad input, which is not caught here. A non-positive interval writes "tag":"once" and leaves
     * out intervalAtMillis; for example 60000 writes intervalAtMillis 60000 and no tag. The title
     * argument goes to "ticker", while "title" always holds the app name.
     */
    public static void addNotify(final String subtitle, final String title, final String triggerOffset, int tag, int intervalAtMillis){
        String appName = instance.getResources().getString(R.string.app_name);
        final long triggerOffsetMillis = Long.parseLong(triggerOffset);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ticker", title);
            jsonObject.put("title", appName);
            jsonObject.put("text", subtitle);
            if(intervalAtMillis <= 0){
                jsonObject.put("tag", "once");
            }else{
                jsonObject.put("intervalAtMillis", intervalAtMillis);
            }
            jsonObject.put("triggerOffset", triggerOffsetMillis);
            jsonObject.put("id", tag);
            // TargetConfigure.getPackageName reads TargetConfigure's own stored activity, so
            // TargetConfigure.init must also have run.
            String packageName = TargetConfigure.getPackageName();
            jsonObject.put("packageName", packageName);
            Cocos2dxAlarmManager.alarmNotify(instance, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void removeNotify(int tag){
        // The int tag matches the "id" field that addNotify put in the JSON.
        Cocos2dxAlarmManager.cancelNotify(instance, tag);
    }

    public static void removeAllNotify(String tag){
        // Uses the String overload of cancelNotify, then resets the launcher badge count to 0 on
        // the UI thread.
        Cocos2dxAlarmManager.cancelNotify(instance, tag);
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SamsungNotificationUtil.setBadge(instance, 0);
            }
        });
    }

    public static void wakeLockAcquire(){
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.util.Log.d(JAVAUTILS, "public static void wakeLockAcquire()");
                wakeLock.acquire();
            }
        });
    }

    public static void wakeLockRelease(){
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.util.Log.d(JAVAUTILS, "public static void wakeLockRelease()");
                wakeLock.release();
            }
        });
    }


    public static void setDeepLinkURI(String deepLinkURI_) {
        deepLinkURI = deepLinkURI_;
    }
    public static String getDeepLinkURI(){
        // Reading the URI sets the flag; setDeepLinkURI leaves the flag unchanged.
        isDeepLinkInited = true;
        return deepLinkURI;
    }

}

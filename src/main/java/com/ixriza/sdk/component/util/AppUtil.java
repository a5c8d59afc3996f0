package com.ixriza.sdk.component.util;

import android.app.Activity;
import android.content.Context;

public class AppUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Runs the task on the activity's UI thread: at once when called there, else posted to it.
     */
    public static void executeOnMainThread(Activity activity, Runnable task) {
        activity.runOnUiThread(task);
    }
}

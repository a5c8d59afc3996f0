package com.ixriza.sdk.component.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.content.Intent;

public class AppUtil {

    public static void closeInputMethod(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void openInputMethod(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Runs the task on the activity's UI thread: at once when called there, else posted to it.
     */
    public static void executeOnMainThread(Activity activity, Runnable task) {
        activity.runOnUiThread(task);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static int getAppIcon(Context context) {
        return context.getApplicationInfo().icon;
    }

    /**
     * The intent that opens the app's launcher activity, null when it has none.
     */
    public static Intent getLaunchIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}

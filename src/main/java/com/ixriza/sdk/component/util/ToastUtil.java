/*
 * Shows toasts from any thread by posting each one to a Handler on the main looper, where the
 * Toast is created. The overloads that take a resource id look up the text on the calling thread
 * before posting.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Shows a short toast; from any thread, since the toast is shown on the main one.
     */
    public static void showToastShort(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastShort(Context context, int textId) {
        // getString runs before the post, so an unknown id throws on the caller's thread, not on
        // the main one.
        showToast(context, context.getString(textId), Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, int textId) {
        showToast(context, context.getString(textId), Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, String text, int duration) {
        MAIN.post(() -> Toast.makeText(context, text, duration).show());
    }

    public static void showToastLong(Context context, String text) {
        MAIN.post(() -> Toast.makeText(context, text, Toast.LENGTH_LONG).show());
    }
}

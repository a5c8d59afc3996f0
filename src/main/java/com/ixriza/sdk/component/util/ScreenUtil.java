/*
 * Screen size and orientation of the given context's display.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtil {

    /**
     * Sizes are in pixels, as the context's resources report them for its current configuration.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * False for portrait and for an undefined orientation; only ORIENTATION_LANDSCAPE counts.
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}

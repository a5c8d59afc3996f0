package com.ixriza.sdk.user.base.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class ThrottlerFastClicksHelper {
    private static final long MIN_INTERVAL_MILLIS = 500;
    private static final Map<String, Long> lastClicks = new HashMap<>();

    /**
     * False for a second click of the same key within half a second, which is then ignored.
     */
    public static boolean isEffectiveClick(String key) {
        long now = SystemClock.uptimeMillis();
        Long last = lastClicks.get(key);
        if (last != null && now - last < MIN_INTERVAL_MILLIS) {
            return false;
        }
        lastClicks.put(key, now);
        return true;
    }
}

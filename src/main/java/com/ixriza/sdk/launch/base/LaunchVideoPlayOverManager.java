package com.ixriza.sdk.launch.base;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * The launch video's view of the screen.
 */
public class LaunchVideoPlayOverManager {

    /**
     * The screen's full resolution the way a device states it, short side first (x = 1080, y = 1920
     * on a 1080x1920 phone in either orientation); null when the context has no window manager.
     */
    public static Point getDisplayResolution(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return null;
        }
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return new Point(Math.min(size.x, size.y), Math.max(size.x, size.y));
    }
}

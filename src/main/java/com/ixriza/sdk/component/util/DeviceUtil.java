package com.ixriza.sdk.component.util;

import android.app.Activity;
import android.view.Surface;

public class DeviceUtil {

    /**
     * The display's rotation (a Surface.ROTATION_* value), ROTATION_0 without an activity.
     */
    @SuppressWarnings("deprecation")
    public static int getScreenRotation(Activity activity) {
        return activity == null ? Surface.ROTATION_0 : activity.getWindowManager().getDefaultDisplay().getRotation();
    }
}

// Part of the stand-in for the picture selector library (com.ixriza.picture.lib), see PictureSelector.
package com.ixriza.picture.lib.tools;

import android.os.Build;

public final class SdkVersionUtils {
    /** Whether this is Android Q (10) or later, where other apps' files are read through content URIs. */
    public static boolean checkedAndroid_Q() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}

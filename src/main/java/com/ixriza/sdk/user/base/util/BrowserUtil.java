package com.ixriza.sdk.user.base.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * What the device can open in a browser.
 */
public class BrowserUtil {

    /**
     * Facebook login shows Facebook's page, in the Facebook app or a browser: true when the device has one
     * that opens it.
     */
    public static boolean isSupportFBLogin(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"));
        return intent.resolveActivity(activity.getPackageManager()) != null;
    }
}

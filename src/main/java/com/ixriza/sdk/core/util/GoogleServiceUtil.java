package com.ixriza.sdk.core.util;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Google Play services on the device, which Google sign-in and Play Games need.
 */
public class GoogleServiceUtil {
    /**
     * The version of the Play services client library that the SDK is built with; reports name it.
     */
    public static final int GOOGLE_CLIENT_VERSION = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
    private static final int RC_PLAY_SERVICES_ERROR = 9000;

    /**
     * True when Play services are ready; otherwise false, after showing Google's dialog that lets the user
     * install, enable or update them where that can mend it.
     */
    public static boolean isGooglePlayServicesAvailableOrShowErrorDialog(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int code = availability.isGooglePlayServicesAvailable(activity);
        if (code == ConnectionResult.SUCCESS) {
            return true;
        }
        if (availability.isUserResolvableError(code)) {
            availability.showErrorDialogFragment(activity, code, RC_PLAY_SERVICES_ERROR);
        }
        return false;
    }
}

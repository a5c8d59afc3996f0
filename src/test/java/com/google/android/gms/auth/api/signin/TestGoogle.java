package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/** Test side of Google on the device, which Robolectric's has not: Play services, and the sign-in screen's answers. */
public final class TestGoogle {
    private TestGoogle() {
    }

    /** Play services on the device: present and up to date unless a test sets another ConnectionResult code. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        public static int availability = ConnectionResult.SUCCESS;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return availability;
        }

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return availability;
        }
    }

    /** The sign-in screen's answer when the player chose an account: it becomes the last signed-in one. */
    public static Intent signedIn(String playerId, String serverAuthCode) {
        GoogleSignInAccount account = new GoogleSignInAccount(3, playerId, null, playerId + "@example.com", playerId,
                null, serverAuthCode, Long.MAX_VALUE / 1000, playerId, new ArrayList<>(), null, null);
        zbn.zbc(RuntimeEnvironment.getApplication()).zbe(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, account);
        return new Intent().putExtra("googleSignInAccount", account);
    }

    /** The sign-in screen's answer when it ended with the status code (12501: the player cancelled). */
    public static Intent failed(int statusCode) {
        return new Intent().putExtra("googleSignInStatus", new Status(statusCode));
    }

    /** Play services present, and no account signed in on the device. */
    public static void reset() {
        PlayServices.availability = ConnectionResult.SUCCESS;
        zbn.zbc(RuntimeEnvironment.getApplication()).zbd();
    }
}

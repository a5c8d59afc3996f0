package com.ixriza.sdk.push.firebase;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.push.base.BasePush;
import com.ixriza.sdk.push.base.PushProviderServiceImpl;

/**
 * The push instance on Firebase Cloud Messaging, whose token is the one Firebase Messaging gives the app.
 * init starts the default Firebase app, unless one runs already, from the project's google-services values
 * in the resources with the sender id of the SDK config.
 */
public class FireBasePush extends BasePush {
    private static FireBasePush instance;

    public static synchronized FireBasePush getInstance() {
        if (instance == null) {
            instance = new FireBasePush();
        }
        return instance;
    }

    public void init(String senderId, boolean consent) {
        Context context = IxriZaCore.getApplicationContext();
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseOptions options = new FirebaseOptions.Builder(FirebaseOptions.fromResource(context))
                    .setGcmSenderId(senderId)
                    .build();
            FirebaseApp.initializeApp(context, options);
        }
        applyConsent(consent);
    }

    /**
     * With consent Firebase makes and renews the token on its own; without it, only when asked.
     */
    public void applyConsent(boolean consent) {
        FirebaseMessaging.getInstance().setAutoInitEnabled(consent);
    }

    /** A token that comes also reports a tapped notification that waited for one. */
    @Override
    public void refreshToken(String token, OnTokenRefreshedListener listener) {
        super.refreshToken(token, newToken -> {
            listener.onTokenRefreshed(newToken);
            PushProviderServiceImpl.processPendingPushMessage();
        });
    }

    @Override
    protected String fetchToken() throws Exception {
        return Tasks.await(FirebaseMessaging.getInstance().getToken());
    }

    @Override
    public String getPushChannel() {
        return "firebase";
    }
}

package com.ixriza.sdk.push.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.push.base.PushManager;
import com.ixriza.sdk.push.base.PushNotificationManager;
import com.ixriza.sdk.push.base.model.ReceivedPushData;

import java.util.Map;

/**
 * Firebase's messages to the app. A message's data (its "u" payload, title and body) goes to
 * PushNotificationManager; a push can start the app's process while the game is not running, and the SDK
 * core then starts from the SDK config. A new token goes to PushManager, which sends it to the SDK server
 * for the logged-in user.
 */
public class FirebasePushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (IxriZaCore.getApplicationContext() == null) {
            IxriZaCore.init(getApplication(), SDKConfigManager.getConfig(this));
        }
        Map<String, String> data = message.getData();
        PushNotificationManager.notify(new ReceivedPushData(data.get("u"), data.get("title"), data.get("body"),
                (int) System.currentTimeMillis()));
    }

    @Override
    public void onNewToken(String token) {
        PushManager.getInstance().refreshToken(token, true);
    }
}

// Stand-in for the APK expansion downloader's service (Google's play-apk-expansion downloader library with
// its licence check), which no registry serves. The licence server it asks stands in for Google Play's and
// always refuses: no key, salt or setting passes it, so no expansion file is ever fetched and the service
// stops itself. Only the members that SampleDownloaderService uses.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";

    /** The app's licensing public key (base64), which signs the licence server's answer. */
    public abstract String getPublicKey();

    /** Salt for the obfuscation of the stored licence answer. */
    public abstract byte[] getSALT();

    /** Receiver that the service's alarm would wake to resume a download. */
    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w(TAG, "licence check refused for " + getPackageName() + ": no expansion file is downloaded");
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}

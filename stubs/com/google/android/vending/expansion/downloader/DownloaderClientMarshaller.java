// Stand-in for the APK expansion downloader's client entry (Google's play-apk-expansion downloader
// library), which no registry serves: it starts the app's download service when the main expansion file of
// this version is not in the app's OBB folder. Only the member that the app calls.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;

import java.io.File;

public class DownloaderClientMarshaller {

    /**
     * notificationIntent is what the download's notification would open; the stand-in's service shows
     * none, since its licence check refuses before any download.
     */
    public static void startDownloadServiceIfRequired(Context context, Intent notificationIntent,
                                                      Class<?> serviceClass) {
        try {
            long versionCode = PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
            if (new File(context.getObbDir(), "main." + versionCode + "." + context.getPackageName() + ".obb").isFile()) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        ContextCompat.startForegroundService(context, new Intent(context, serviceClass));
    }
}

package com.ixriza.sdk.component.daemon;

import android.os.Build;

import java.io.File;

/**
 * Checks the device once for root (an su binary) and for an emulator (the build's fingerprint).
 */
public class IxriZaDaemonUtil {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};

    public static void execDaemonOneTime(SDKDaemonCallback callback) {
        boolean root = false;
        for (String path : SU_PATHS) {
            root |= new File(path).exists();
        }
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        boolean emulator = fingerprint.startsWith("generic") || fingerprint.contains("emulator");
        callback.onResult(root || emulator ? 1 : 0, "{\"root\":" + root + ",\"emulator\":" + emulator + "}");
    }
}

/*
 * Keeps a random UUID in the SdkUuid prefs. init reads it back from there or, after a reinstall,
 * from the shared-storage copy that IxriZaIdentifier writes; getUuid makes one when neither has it.
 * getUuidSync returns only what is held.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.SdCardUtil;

import java.util.UUID;

class UuidCache {
    private static final String PREFS_NAME = "SdkUuid";
    private static final String UUID_KEY = "uuid";
    static final String SD_FILE_NAME = "ef7c876f00f3acddd00fa671f52d0b1f";

    private static volatile UuidCache instance;
    private final PrefsStore prefsStore;
    private volatile String uuid;

    private UuidCache(Context context) {
        prefsStore = new PrefsStore(context.getApplicationContext(), PREFS_NAME);
    }

    static UuidCache getInstance(Context context) {
        if (instance == null) {
            synchronized (UuidCache.class) {
                if (instance == null) {
                    instance = new UuidCache(context);
                }
            }
        }
        return instance;
    }

    synchronized void init() {
        uuid = prefsStore.getString(UUID_KEY);
        if (TextUtils.isEmpty(uuid)) {
            uuid = SdCardUtil.readFromSdWithCheck("", SD_FILE_NAME, new SdCardUtil.DefaultEncryptor());
            if (!TextUtils.isEmpty(uuid)) {
                prefsStore.putString(UUID_KEY, uuid);
            }
        }
    }

    synchronized String getUuid() {
        if (TextUtils.isEmpty(uuid)) {
            init();
        }
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefsStore.putString(UUID_KEY, uuid);
        }
        return uuid;
    }

    String getUuidSync() {
        return uuid;
    }
}

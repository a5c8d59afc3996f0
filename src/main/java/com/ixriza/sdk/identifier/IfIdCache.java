/*
 * Keeps the IfId, an install id made once and kept in the SdkIfId prefs; getVersion names the
 * scheme that makes it. getIfIdSync returns only what is held.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

class IfIdCache {
    private static final String PREFS_NAME = "SdkIfId";
    private static final String IF_ID_KEY = "IfId";
    private static final String VERSION = "1";

    private static volatile IfIdCache instance;
    private final PrefsStore prefsStore;
    private volatile String ifId;

    private IfIdCache(Context context) {
        prefsStore = new PrefsStore(context.getApplicationContext(), PREFS_NAME);
        ifId = prefsStore.getString(IF_ID_KEY);
    }

    static IfIdCache getInstance(Context context) {
        if (instance == null) {
            synchronized (IfIdCache.class) {
                if (instance == null) {
                    instance = new IfIdCache(context);
                }
            }
        }
        return instance;
    }

    synchronized String getIfId() {
        if (TextUtils.isEmpty(ifId)) {
            ifId = UUID.randomUUID().toString().replace("-", "");
            prefsStore.putString(IF_ID_KEY, ifId);
        }
        return ifId;
    }

    String getIfIdSync() {
        return ifId;
    }

    static String getVersion() {
        return VERSION;
    }
}

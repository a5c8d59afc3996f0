/*
 * Keeps the auth ID and device ID, loading both from the OMTDEVICEID PrefsStore when the singleton
 * is built. getAuthId adopts the current SDID as the auth ID when it first finds none and stores
 * it. getDeviceId then derives a device ID from that auth ID with ThreadUtil.generateDeviceId and
 * stores it, so both stay fixed once written. The Cached getters return only the in-memory field,
 * with no storage read or generation.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

class DeviceIdCache {
    private static final String PREFS_NAME = "OMTDEVICEID";
    private static final String AUTH_ID_KEY = "AUTHID";
    private static final String DEVICE_ID_KEY = "DEVICEID";

    private static volatile DeviceIdCache instance;
    private PrefsStore prefsStore;
    private Context appContext;
    private String authId;
    private String deviceId;

    private DeviceIdCache(Context context) {
        appContext = context.getApplicationContext();
        prefsStore = new PrefsStore(appContext, PREFS_NAME);
        authId = prefsStore.getString(AUTH_ID_KEY);
        deviceId = prefsStore.getString(DEVICE_ID_KEY);
    }

    static DeviceIdCache getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceIdCache.class) {
                if (instance == null) {
                    instance = new DeviceIdCache(context);
                }
            }
        }
        return instance;
    }

    String getCachedAuthId() {
        return authId;
    }

    /**
     * On a first run with nothing stored, this calls getAuthId, which may still be empty if the
     * SDID is not loaded yet, and the generated value is saved either way.
     */
    String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = prefsStore.getString(DEVICE_ID_KEY);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = ThreadUtil.generateDeviceId(getAuthId());
                prefsStore.putString(DEVICE_ID_KEY, deviceId);
            }
        }

        return deviceId;
    }

    String getCachedDeviceId() {
        return deviceId;
    }

    /**
     * If the SDID is empty, authId stays empty and nothing is saved, so the next call tries again.
     */
    String getAuthId() {
        if (TextUtils.isEmpty(authId)) {
            authId = prefsStore.getString(AUTH_ID_KEY);
            if (TextUtils.isEmpty(authId)) {
                String sdid = SdidSourceBase.getInstance(appContext).getSdid();
                if (!TextUtils.isEmpty(sdid)) {
                    authId = sdid;
                    prefsStore.putString(AUTH_ID_KEY, sdid);
                }
            }
        }

        return authId;
    }
}

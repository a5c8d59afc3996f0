/*
 * The SDID in China, where Google Play services are absent: the MD5 of the Android ID, else of a
 * random UUID, each marked with its kind. readSdidFromSource makes one only when neither memory nor
 * the prefs hold one.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.EncryptUtil;

import java.util.UUID;

class ChinaSdidSource extends SdidSourceBase {
    private static volatile ChinaSdidSource instance;

    ChinaSdidSource(Context context) {
        super(context);
    }

    static ChinaSdidSource getInstance(Context context) {
        if (instance == null) {
            synchronized (ChinaSdidSource.class) {
                if (instance == null) {
                    instance = new ChinaSdidSource(context);
                }
            }
        }
        return instance;
    }

    @Override
    synchronized void fetchSdid() {
        sdid = EncryptUtil.md5(seed());
        normalizeSdid();
    }

    /**
     * What the SDID is made from.
     */
    String seed() {
        String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? UUID_KEY + UUID.randomUUID() : ANDROID_ID_KEY + androidId;
    }

    @Override
    synchronized String readSdidFromSource() {
        if (TextUtils.isEmpty(sdid)) {
            sdid = readSdidFromPrefs();
        }
        if (TextUtils.isEmpty(sdid)) {
            fetchSdid();
        }
        return sdid;
    }
}

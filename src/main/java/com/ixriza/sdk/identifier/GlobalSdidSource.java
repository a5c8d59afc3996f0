/*
 * The SDID outside China: the MD5 of the Google advertising id that an earlier run stored, else of
 * the Android ID, else of a random UUID, each marked with its kind.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.EncryptUtil;

import java.util.UUID;

class GlobalSdidSource extends SdidSourceBase {
    private static volatile GlobalSdidSource instance;

    private GlobalSdidSource(Context context) {
        super(context);
    }

    static GlobalSdidSource getInstance(Context context) {
        if (instance == null) {
            synchronized (GlobalSdidSource.class) {
                if (instance == null) {
                    instance = new GlobalSdidSource(context);
                }
            }
        }
        return instance;
    }

    @Override
    synchronized void fetchSdid() {
        String adId = AdIdCache.getInstance(appContext).getStoredAdId();
        String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed;
        if (!TextUtils.isEmpty(adId)) {
            seed = ADID_KEY + adId;
        } else if (!TextUtils.isEmpty(androidId)) {
            seed = ANDROID_ID_KEY + androidId;
        } else {
            seed = UUID_KEY + UUID.randomUUID();
        }
        sdid = EncryptUtil.md5(seed);
        normalizeSdid();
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

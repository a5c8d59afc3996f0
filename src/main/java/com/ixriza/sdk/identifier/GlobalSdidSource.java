/*
 * The SDID outside China: made as in China, except that a Google advertising id stored by an
 * earlier run comes first.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

class GlobalSdidSource extends ChinaSdidSource {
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
    String seed() {
        String adId = AdIdCache.getInstance(appContext).getStoredAdId();
        return TextUtils.isEmpty(adId) ? super.seed() : ADID_KEY + adId;
    }
}

/*
 * Thread checks and id making for the identifier caches.
 */
package com.ixriza.sdk.identifier;

import android.os.Looper;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.EncryptUtil;

import java.util.UUID;

class ThreadUtil {

    static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * The MD5 of the auth id. The result is kept for good, so without an auth id it is a random id
     * rather than the digest of "".
     */
    static String generateDeviceId(String authId) {
        if (TextUtils.isEmpty(authId)) {
            return UUID.randomUUID().toString().replace("-", "");
        }
        return EncryptUtil.md5(authId);
    }
}

/*
 * Holds the Google advertising ID. refreshAdId fetches it on a background executor, optionally
 * within a time limit, and on success keeps it in memory and in the SdkAdId PrefsStore. A fair
 * read-write lock makes getAdId and getMemoryAdId wait while a refresh holds the write lock.
 * refreshAdId must run first because it creates the prefsStore that the stored-value readers fall
 * back on.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ixriza.sdk.component.util.LogUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class AdIdCache {
    /**
     * storedAdId and memoryAdId change only together on a successful fetch, but only storedAdId
     * has a prefs fallback.
     */
    private String storedAdId;
    private String memoryAdId;
    private PrefsStore prefsStore;
    private static final String AD_ID_KEY = "AdId";
    /**
     * Fair mode, so waiting threads get the lock in arrival order.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
    private static final String PREFS_NAME = "SdkAdId";
    private static volatile AdIdCache instance;
    private Context appContext;

    private AdIdCache(Context context) {
        appContext = context.getApplicationContext();
    }
    /**
     * getAdvertisingIdInfo blocks, so the main thread is refused. Any failure returns an empty
     * string, and on API 31 or later with limited ad tracking it also returns empty, leaving any
     * earlier value in place.
     */
    private String fetchAdId() {
        if (ThreadUtil.isMainThread()) {
            throw new RuntimeException("不能在主线程中请求获取Google Advertising Id !!!");
        }
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && adInfo.isLimitAdTrackingEnabled()) {
                LogUtil.i("adid:" + adInfo.getId());
                return "";
            }
            int retryCount = 3;
            while (retryCount-- > 0) {
                final String adId = adInfo.getId();
                if(!TextUtils.isEmpty(adId)) {
                    return adId;
                }
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
            }
        }catch (Throwable ignored) {
        }
        return "";
    }

    String getMemoryAdId() {
        if (ThreadUtil.isMainThread()) {
            throw new RuntimeException("不能在主线程中调用getAdId方法来获取Google Advertising Id !!!");
        }

        lock.readLock().lock();
        try {
            return memoryAdId;
        } finally {
            lock.readLock().unlock();
        }
    }

    void refreshAdId() {
        prefsStore = new PrefsStore(appContext.getApplicationContext(), PREFS_NAME);
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String temporaryAdId = null;
                lock.writeLock().lock();
                try {
                    // With timeout 3000 and a fetch taking 5000 ms, future.get throws
                    // TimeoutException, which is logged, temporaryAdId stays null and nothing is
                    // stored; the write lock is held for the whole wait.
                    if (IxriZaIdentifier.timeout > 0) {
                        Future<String> future = ExecutorHolder.getExecutor().submit(new Callable<String>() {
                            @Override
                            public String call() {
                                return fetchAdId();
                            }
                        });
                        temporaryAdId = future.get(IxriZaIdentifier.timeout, TimeUnit.MILLISECONDS);
                    } else {
                        temporaryAdId = fetchAdId();
                    }
                } catch (Exception e) {
                    LogUtil.e(Log.getStackTraceString(e));
                } finally {
                    // Runs in finally so the write lock is always released and an empty result
                    // never overwrites a previous ID.
                    if (!TextUtils.isEmpty(temporaryAdId)) {
                        storedAdId = temporaryAdId;
                        memoryAdId = storedAdId;
                        prefsStore.putString(AD_ID_KEY, storedAdId);
                    }
                    lock.writeLock().unlock();
                }
            }
        });
    }

    static AdIdCache getInstance(Context context) {
        if (instance == null) {
            synchronized (AdIdCache.class) {
                if (instance == null) {
                    instance = new AdIdCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * No lock or thread check, and it relies on prefsStore set by refreshAdId.
     */
    String getStoredAdId() {
        return TextUtils.isEmpty(storedAdId) ?
                prefsStore.getStringOrDefault(AD_ID_KEY, "") :
                storedAdId;
    }

    String getAdId() {
         if (ThreadUtil.isMainThread()) {
            throw new RuntimeException("不能在主线程中调用getAdId方法来获取Google Advertising Id !!!");
         }
        lock.readLock().lock();
        try {
            return TextUtils.isEmpty(storedAdId) ?
                    prefsStore.getStringOrDefault(AD_ID_KEY, "") :
                    storedAdId;
        } finally {
            lock.readLock().unlock();
        }
    }
}

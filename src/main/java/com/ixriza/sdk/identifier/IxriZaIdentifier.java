/*
 * Serves as the single entry point for device and install identifiers, passing each getter to the
 * AdIdCache, DeviceIdCache, IfIdCache, UuidCache and SdidSourceBase singletons built from the
 * application context. The plain getters may read storage, generate or fetch. The Sync variants
 * return what is already held. init must run before getSdId or getSdIdSync because it creates the
 * SDID source they read, and the static chinaVersion and timeout settings are read by the SDID
 * source choice and by the ad ID fetch that init starts. A lifecycle callback writes the SDID and
 * UUID to external storage once no activity remains started, and setCompletionCallback fetches the
 * slow identifiers in the background, then reports on the main thread.
 */
package com.ixriza.sdk.identifier;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.component.util.SdCardUtil;

/**
 * 标识符获取类。
 */
public class IxriZaIdentifier {

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a half-built object.
	 */
	private static volatile IxriZaIdentifier instance;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static and cleared after one delivery, so each stored callback fires at most once.
     */
    private static IdCompletionCallback completionCallback;
	private Context appContext;

	private SdidSourceBase sdidSourceProvider;

	/**
	 * Goes up on every start and down on every stop, so zero or less means no activity is started.
	 */
	private int activityStartCount;

    /**
     * Package-visible so SdidSourceBase.getInstance can read it to choose ChinaSdidSource or
     * GlobalSdidSource on every call.
     */
    static boolean chinaVersion;
	/**
	 * Milliseconds, read by AdIdCache.refreshAdId; zero or negative means the fetch runs with no
	 * time limit.
	 */
	static int timeout;

	private IxriZaIdentifier(Context context) {
		appContext = context.getApplicationContext();
		// Callbacks are registered only when the context is an Application, so otherwise nothing
		// is saved on backgrounding.
		if (appContext instanceof Application) {
			Application app = (Application) appContext;
			app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				}

				@Override
				public void onActivityStarted(Activity activity) {
					activityStartCount++;
				}

				@Override
				public void onActivityResumed(Activity activity) {
				}

				@Override
				public void onActivityPaused(Activity activity) {
				}

				@Override
				public void onActivityStopped(Activity activity) {
					activityStartCount--;
					// With two activities started, the count drops to zero only on the second
					// stop, and only then are the identifiers saved.
					if (activityStartCount <= 0) {
						// Any storage failure is swallowed so it never escapes into lifecycle
						// dispatch.
						try {
							// The file name is the MD5 of the package name, the same name
							// SdidSourceBase.init uses, so a later load can read this file back.
							String sdid = SdidSourceBase.getInstance(activity).getSdid();
							if (!TextUtils.isEmpty(sdid)) {
								SdCardUtil.saveToSdWithCheckBeforeAndroid10("",
										EncryptUtil.md5(activity.getPackageName()), sdid, new SdCardUtil.DefaultEncryptor());
							}
							String uuid = UuidCache.getInstance(activity).getUuidSync();
							if (!TextUtils.isEmpty(uuid)) {
								SdCardUtil.saveToSdWithCheckBeforeAndroid10("", UuidCache.SD_FILE_NAME,
										uuid, new SdCardUtil.DefaultEncryptor());
							}
						}catch (Throwable ignored){
							
						}
					}
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				}

				@Override
				public void onActivityDestroyed(Activity activity) {
				}
			});
		}
	}

	public String getAdId() {
		return AdIdCache.getInstance(appContext).getAdId();
	}

	public String getAuthId() {
		return DeviceIdCache.getInstance(appContext).getAuthId();
	}

	/**
	 * Takes no lock and skips the main-thread check, falling back to the prefs value, which needs
	 * init to have created the store first.
	 */
	public String getAdIdSync() {
		return AdIdCache.getInstance(appContext).getStoredAdId();
	}

	public String getAuthIdSync() {
		return DeviceIdCache.getInstance(appContext).getCachedAuthId();
	}

	public String getDeviceId() {
		return DeviceIdCache.getInstance(appContext).getDeviceId();
	}

	public String getDeviceIdSync() {
		return DeviceIdCache.getInstance(appContext).getCachedDeviceId();
	}

	public String getIfId() {
		return IfIdCache.getInstance(appContext).getIfId();
	}

	/**
	 * 同步获取IfId。
	 */
	public String getIfIdSync() {
		return IfIdCache.getInstance(appContext).getIfIdSync();
	}

	public static String getIfIdVersion() {
		return IfIdCache.getVersion();
	}

	/**
	 * Returns only a value fetched successfully in this process, so it stays null until
	 * refreshAdId succeeds, and it throws on the main thread.
	 */
	public String getRealTimeAdId() {
		return AdIdCache.getInstance(appContext).getMemoryAdId();
	}

	public static IxriZaIdentifier getInstance(Context context) {
		if (instance == null) {
			synchronized (IxriZaIdentifier.class) {
				if (instance == null) {
					instance = new IxriZaIdentifier(context);
				}
			}
		}
		return instance;
	}

	public static boolean isChinaVersion() {
		return chinaVersion;
	}

	/**
	 * 获取SDID
	 */
	public String getSdId() {
		return sdidSourceProvider.readSdidFromSource();
	}

	/**
	 * 获取SDID
	 */
	public String getSdIdSync() {
		return sdidSourceProvider.getSdid();
	}

	/**
	 * 获取sdid来源：cache 或 sd。
	 */
	public String getSdidSource() {
		return SdidSourceBase.getInstance(appContext).getSdidSource();
	}

	/**
	 * Does nothing until getInstance has created the singleton and init its SDID source.
	 */
	public static void saveSdidToSD() {
	    if (instance != null && instance.sdidSourceProvider != null) {
            SdCardUtil.saveToSdWithCheckBeforeAndroid10("", EncryptUtil.md5(instance.appContext.getPackageName()),
                    instance.getSdIdSync(), new SdCardUtil.DefaultEncryptor());
        }
    }

	/**
	 * 获取大写UUID
	 *
	 * @return String 大写UUID，失败时返回空字符串
	 */
	public String getUUID() {
		try {
			// Any exception, including one from a missing UUID, yields an empty string instead.
			return UuidCache.getInstance(appContext).getUuid().toUpperCase();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 初始化操作
	 */
	public void init() {
		// The ad ID refresh is only queued here, while the SDID source is bound last, so getSdId
		// works as soon as init returns.
		AdIdCache.getInstance(appContext).refreshAdId();
		UuidCache.getInstance(appContext).init();
		sdidSourceProvider = SdidSourceBase.getInstance(appContext);
		sdidSourceProvider.init();
	}

    public static void setChinaVersion(boolean chinaVersion) {
        IxriZaIdentifier.chinaVersion = chinaVersion;
    }

    /**
     * 设置在 init 中去获取 GoogleAdvertisingId 的超时时间
     *
     * @param timeout 超时时间（ms）
     */
    public static void setTimeout(int timeout) {
        IxriZaIdentifier.timeout = timeout;
    }

    public void setCompletionCallback(final IdCompletionCallback completionCallback) {
        IxriZaIdentifier.completionCallback = completionCallback;
        // The fetches run on the executor because AdIdCache.getAdId throws on the main thread.
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdIdCache.getInstance(appContext).getAdId();
                    SdidSourceBase.getInstance(appContext).readSdidFromSource();
                    DeviceIdCache.getInstance(appContext).getDeviceId();
                    IfIdCache.getInstance(appContext).getIfId();
                } finally {
                    // In finally so the callback is still posted when one of the fetches throws.
                    notifyCompletion();
                }
            }
        });
    }

    private static void notifyCompletion() {
        // A second setCompletionCallback before delivery replaces the first callback, and the
        // later post then finds it null, so only the newest callback runs, once.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (completionCallback != null) {
                    completionCallback.onComplete();
                    completionCallback = null;
                }
            }
        });
    }
}

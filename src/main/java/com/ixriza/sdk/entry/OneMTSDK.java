/*
 * The SDK's init, run by the game activity. It reads the SDK config from assets, sets the core,
 * the device identifiers and the remote logger going, asks the server for its config, registers
 * the provider services and starts the module services. A callback registered before the init
 * ends is told when it ends; one registered later is told at once. A second init only finds the work done.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;
import android.app.Application;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.logger.LogConfig;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.LogSDKInfoProvider;
import com.ixriza.sdk.entry.callback.SdkInitCallback;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.push.base.PushProviderServiceImpl;
import com.ixriza.sdk.push.firebase.PushFirebaseModuleService;
import com.ixriza.sdk.report.adjust.ReportAdjustModuleService;
import com.ixriza.sdk.report.base.ReportProviderServiceImpl;
import com.ixriza.sdk.service.provider.AccountProviderService;
import com.ixriza.sdk.service.provider.PushProviderService;
import com.ixriza.sdk.service.provider.ReportProviderService;
import com.ixriza.sdk.service.provider.ServiceLocator;
import com.ixriza.sdk.service.provider.SocialActionProviderService;
import com.ixriza.sdk.service.provider.SocialActionProviderServiceImpl;
import com.ixriza.sdk.user.base.AccountProviderServiceImpl;
import com.ixriza.sdk.user.facebook.UserFacebookModuleService;
import com.ixriza.sdk.user.google.UserGoogleModuleService;

import java.util.ArrayList;
import java.util.List;

public class OneMTSDK {
    private static final String LOG_PATH = "log/upload";
    private static final List<SdkInitCallback> initCallbacks = new ArrayList<>();
    private static boolean basicallyInitialized;

    public static void init(Activity gameActivity) {
        List<SdkInitCallback> waiting;
        synchronized (OneMTSDK.class) {
            if (basicallyInitialized) {
                return;
            }
            Application application = gameActivity.getApplication();
            SDKConfig config = SDKConfigManager.getConfig(application);
            IxriZaCore.init(application, gameActivity, config);
            IxriZaIdentifier.getInstance(application).init();
            IxriZaLogger.init(application, new LogSDKInfoProvider(), new LogConfig(config.serverHost + LOG_PATH));
            ServerConfigManager.getInstance().requestServerConfig();

            if (ServiceLocator.getService(AccountProviderService.class) == null) {
                ServiceLocator.register(AccountProviderService.class, new AccountProviderServiceImpl());
            }
            ServiceLocator.register(SocialActionProviderService.class, new SocialActionProviderServiceImpl());
            ServiceLocator.register(PushProviderService.class, new PushProviderServiceImpl());
            if (ServiceLocator.getService(ReportProviderService.class) == null) {
                ServiceLocator.register(ReportProviderService.class, new ReportProviderServiceImpl());
            }
            for (IModuleService module : new IModuleService[]{new UserGoogleModuleService(),
                    new UserFacebookModuleService(), new PushFirebaseModuleService(), new ReportAdjustModuleService()}) {
                module.init(application);
                module.initModule(gameActivity, config);
            }

            basicallyInitialized = true;
            waiting = new ArrayList<>(initCallbacks);
            initCallbacks.clear();
        }
        // Told outside the lock and from a copy, since a callback may unregister itself.
        for (SdkInitCallback callback : waiting) {
            callback.onComplete();
        }
    }

    public static synchronized boolean isBasicallyInitialized() {
        return basicallyInitialized;
    }

    public static void registerInitCallback(SdkInitCallback callback) {
        synchronized (OneMTSDK.class) {
            if (!basicallyInitialized) {
                initCallbacks.add(callback);
                return;
            }
        }
        callback.onComplete();
    }

    public static synchronized void unregisterInitCallback(SdkInitCallback callback) {
        initCallbacks.remove(callback);
    }
}

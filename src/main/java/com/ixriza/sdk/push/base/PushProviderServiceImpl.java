package com.ixriza.sdk.push.base;

import com.ixriza.sdk.service.eventbus.ServerConfigEvent;
import com.ixriza.sdk.service.provider.PushProviderService;
import com.ixriza.sdk.user.base.AccountManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The push module's answers to the other modules; the SDK's init registers it. Once the SDK has asked the
 * server for its config, which holds the push flags, the push token goes to the server for the logged-in
 * user (a token is fetched when there is none), then again at each save of the logged-in account. A
 * tapped notification kept by checkPushMessage is reported then, when AppActivity keeps it while a token is
 * there, or when a token comes.
 */
public class PushProviderServiceImpl implements PushProviderService {

    public PushProviderServiceImpl() {
        EventBus.getDefault().register(this);
        AccountManager.getInstance().registerAccountInfoChangedListener(
                account -> PushManager.getInstance().registerPushTokenToSdkServer());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerConfig(ServerConfigEvent event) {
        PushManager pushManager = PushManager.getInstance();
        pushManager.enableTokenRegistration();
        pushManager.registerPushTokenToSdkServer();
        pushManager.processPendingPushMessage();
    }

    /** Reports a tapped notification that checkPushMessage kept, once a push token is there. */
    public static void processPendingPushMessage() {
        PushManager.getInstance().processPendingPushMessage();
    }

    @Override
    public String getPushToken() {
        return PushManager.getInstance().getPushToken();
    }
}

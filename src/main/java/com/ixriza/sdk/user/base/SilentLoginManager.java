/*
 * Logins without a screen, by the device's identity that every account-server request carries:
 * the client's login, and the visitor's credential register and login.
 */
package com.ixriza.sdk.user.base;

import android.app.Activity;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;

import java.util.HashMap;
import java.util.Map;

public class SilentLoginManager {
    /**
     * Created eagerly; it holds no state of its own.
     */
    private static final SilentLoginManager INSTANCE = new SilentLoginManager();

    public static SilentLoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The device's account logs in; the game's OnUserCallbackListener hears the outcome.
     */
    public void login(Activity activity) {
        // gameLoginCallback overrides only onFailed, so a failure reaches the game's listener as
        // BUSINESS_ERROR with an empty message.
        request(activity, false, "device", LoginManager.getInstance().gameLoginCallback());
    }

    public void visitorRegister(Activity activity, OnUserApiCallbackListener listener) {
        // forListener returns null when the listener is null, so the subscriber is then given a
        // null callback.
        request(activity, true, "visitor", UserApiActionCallback.forListener(listener));
    }

    public void visitorLogin(Activity activity, OnUserApiCallbackListener listener) {
        request(activity, false, "visitor", UserApiActionCallback.forListener(listener));
    }

    /**
     * The register flag chooses the endpoint, and identifyType is sent in the body and also passed
     * to the subscriber. For example, visitorRegister sends {identifytype: "visitor"} to register,
     * while login sends {identifytype: "device"} to login.
     */
    private void request(Activity activity, final boolean register, final String identifyType, UserApiActionCallback callback) {
        IxriZaHttp.execute(activity, () -> {
            Map<String, Object> map = new HashMap<>();
            map.put("identifytype", identifyType);
            return register ? UserBaseApiServiceFactory.getUserBaseApiService().register(SdkRequestBodyFactory.createRequestBodyForUC(map))
                    : UserBaseApiServiceFactory.getUserBaseApiService().login(SdkRequestBodyFactory.createRequestBodyForUC(map));
        }, new UserAccountSubscriber(identifyType, callback));
    }
}

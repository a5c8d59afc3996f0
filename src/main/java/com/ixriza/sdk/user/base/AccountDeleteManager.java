/*
 * Each query sends the account info map as the body of one account-server request and hands the
 * listener a success flag with the reply decoded as a map. The request is built inside the lambda
 * given to IxriZaHttp.execute. MapObserver turns the reply string into that map for both queries,
 * so both listeners receive the same shape of result.
 */
package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.callback.account.OnCheckUserDeletionListener;
import com.ixriza.sdk.callback.account.OnGetUserVerifyTypeListener;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The account server's questions about a user's account deletion: how the user can be verified,
 * and whether the account is deleted. The user is given by the map of their account's info.
 */
public class AccountDeleteManager {
    /**
     * Created eagerly and holds no state, so every caller shares one stateless helper.
     */
    private static final AccountDeleteManager INSTANCE = new AccountDeleteManager();

    public static AccountDeleteManager getInstance() {
        return INSTANCE;
    }

    public void getUserVerifyType(Activity activity, final Map<String, Object> userInfoMap, OnGetUserVerifyTypeListener listener) {
        IxriZaHttp.execute(activity, () -> UserBaseApiServiceFactory.getUserBaseApiService()
                .getUserVerifyType(SdkRequestBodyFactory.createRequestBodyForUC(userInfoMap)), new MapObserver(listener::onResult));
    }

    public void checkUserDeletion(Activity activity, final Map<String, Object> userInfoMap, OnCheckUserDeletionListener listener) {
        IxriZaHttp.execute(activity, () -> UserBaseApiServiceFactory.getUserBaseApiService()
                .checkUserDeletion(SdkRequestBodyFactory.createRequestBodyForUC(userInfoMap)), new MapObserver(listener::onResult));
    }

    /**
     * Both listener types have an onResult(boolean, Map) method, so the references
     * listener::onResult fit this one interface and a single observer class serves both queries.
     */
    private interface MapListener {
        void onResult(boolean success, Map<String, Object> data);
    }

    private static class MapObserver extends SdkHttpResultObserver {
        private final MapListener listener;

        MapObserver(MapListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onSuccess(String respData) {
            // TextUtils.isEmpty is true for null as well as for "", so a success with no body
            // still yields an empty, non-null map. Otherwise Gson reads a JSON object into the
            // map, and by Gson's default any number in it becomes a Double.
            listener.onResult(true, TextUtils.isEmpty(respData) ? new HashMap<>()
                    : new Gson().fromJson(respData, new TypeToken<Map<String, Object>>() {}.getType()));
        }

        @Override
        protected void onFailed(Throwable error) {
            // A failure passes a null map, so a listener must check the success flag before it
            // reads the data.
            listener.onResult(false, null);
        }
    }
}

/*
 * Base for push providers that keeps the current push token and refreshes it in the background.
 * refreshToken first checks isAvailable and, if it is false, logs and, outside release mode, shows
 * a toast. Otherwise it uses the given token, or asks the subclass through fetchToken, and sends
 * the result through the RxUtil.io_main() transformer. The token is stored and the listener is
 * called only when a non-empty token differs from the stored one.
 */
package com.ixriza.sdk.push.base;

import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.component.http.util.RxUtil;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

abstract public class BasePush implements IPushInstance {

    /**
     * Last token accepted by refreshToken; null until the first successful refresh.
     */
    private String token;

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public void refreshToken(final String token, final OnTokenRefreshedListener listener) {
        // Subclasses can override isAvailable to stop the refresh before any fetch happens.
        if (!isAvailable()) {
            try {
                Map<String, String> messages = new HashMap<>();
                messages.put("where", "BasePush|refreshToken");
                messages.put("what", "PushService unavailable");
                IxriZaLogger.logInfo("common", "pushToken", messages);
            } catch (Throwable t) {
                LogUtil.e(Log.getStackTraceString(t));
            }

            // The toast is shown only in non-release HTTP environments.
            if (!IxriZaCore.isHttpEnvironmentReleaseMode()) {
                ToastUtil.showToastLong(IxriZaCore.getApplicationContext(),
                        "推送服务不可用，请检查设备上的Google服务是否正常");
            }
            return;
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // A non-empty token passed in wins, and fetchToken is called only when it is null
                // or empty.
                String finalToken = token;
                if (TextUtils.isEmpty(finalToken)) {
                    finalToken = fetchToken();
                }
                if (StringUtil.isEmpty(finalToken)) {
                    try {
                        Map<String, String> messages = new HashMap<>();
                        messages.put("where", "BasePush|refreshToken");
                        messages.put("what", "PushToken is empty");
                        IxriZaLogger.logInfo("common", "pushToken", messages);
                    } catch (Throwable t) {
                        LogUtil.e(Log.getStackTraceString(t));
                    }
                    if (!IxriZaCore.isHttpEnvironmentReleaseMode()) {
                        ToastUtil.showToastLong(IxriZaCore.getApplicationContext(),
                                "推送服务不可用，请检查设备上的Google服务是否正常");
                    }
                    // An empty result goes to the error consumer, which only logs it, so the
                    // listener is not called.
                    emitter.onError(new Exception("Push token cannot be empty!"));
                } else {
                    emitter.onNext(finalToken);
                }
            }
        }).compose(RxUtil.<String>io_main()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // Deduplicates: refreshing with the token already stored neither updates the field
                // nor calls the listener. For example, a stored "abc" and a fetched "abc" do
                // nothing.
                if (!StringUtil.isEmpty(s) && !StringUtil.equals(s, BasePush.this.token)) {
                    BasePush.this.token = s;
                    if (listener != null) {
                        listener.onTokenRefreshed(BasePush.this.token);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtil.e(Log.getStackTraceString(throwable));
            }
        });
    }

    /**
     * Supplies the token when none is passed in. An exception thrown here ends the Observable with
     * an error, which goes to the same logging consumer.
     */
    protected abstract String fetchToken() throws Exception;
}

// Stand-in for the Adjust SDK v4's start settings (see Adjust.java): it keeps what it is given.
package com.adjust.sdk;

import android.content.Context;

import java.util.Arrays;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public final Context context;
    public final String appToken;
    public final String environment;
    public long[] appSecret;
    public LogLevel logLevel;
    public OnAttributionChangedListener onAttributionChangedListener;
    public OnDeeplinkResponseListener onDeeplinkResponseListener;

    /**
     * Keeps the token and environment as given; the Adjust SDK checks them and the context when it
     * starts with a config, and this stub checks none of them.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        appSecret = new long[]{secretId, info1, info2, info3, info4};
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        onAttributionChangedListener = listener;
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
        onDeeplinkResponseListener = listener;
    }

    @Override
    public String toString() {
        return appToken + ", " + environment + ", secret " + Arrays.toString(appSecret) + ", " + logLevel;
    }
}

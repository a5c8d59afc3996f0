package com.ixriza.sdk.core.http.observer;

/**
 * An SdkHttpResultObserver for requests whose reply data is not needed.
 */
public class SimpleSdkHttpResultObserver extends SdkHttpResultObserver {

    public SimpleSdkHttpResultObserver(boolean showToast) {
        super(showToast);
    }

    @Override
    protected void onSuccess(String respData) throws Exception {
    }
}

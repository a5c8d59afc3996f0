package com.ixriza.sdk.service.provider;

import android.app.Activity;

/**
 * The account module's answers to the other modules.
 */
public interface AccountProviderService {

    String getUserId();

    String getSessionId();

    void showAccountDeletedHintDialog(Activity activity);
}

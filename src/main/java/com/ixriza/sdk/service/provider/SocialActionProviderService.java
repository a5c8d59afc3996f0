package com.ixriza.sdk.service.provider;

import android.app.Activity;
import android.content.Context;

/**
 * The social module's answers and screens, for the other modules.
 */
public interface SocialActionProviderService {

    void updateGamePlayer(String cpUserId, String role, String serverId, String showServerId);

    String getSocialUserId();

    String getSettingsShareUrl();

    void openFaqQuestion(String question);

    void openFeedback(Activity activity, String source);

    void openWebPage(Context context, String url);
}

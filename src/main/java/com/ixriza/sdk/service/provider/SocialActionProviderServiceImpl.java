/*
 * The social service in its plainest form: a web page opens in the browser. The social module
 * (player, share, FAQ and feedback pages) is not in the build, so the other calls do nothing and
 * its answers are empty.
 */
package com.ixriza.sdk.service.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class SocialActionProviderServiceImpl implements SocialActionProviderService {

    @Override
    public void updateGamePlayer(String cpUserId, String role, String serverId, String showServerId) {
    }

    @Override
    public String getSocialUserId() {
        return "";
    }

    @Override
    public String getSettingsShareUrl() {
        return "";
    }

    @Override
    public void openFaqQuestion(String question) {
    }

    @Override
    public void openFeedback(Activity activity, String source) {
    }

    @Override
    public void openWebPage(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

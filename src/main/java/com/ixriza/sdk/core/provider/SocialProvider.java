/*
 * Forwards player, feedback and FAQ requests to the registered social service. Its getters return
 * an empty string when no service is registered.
 */
package com.ixriza.sdk.core.provider;

import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.service.provider.ServiceLocator;
import com.ixriza.sdk.service.provider.SocialActionProviderService;

public class SocialProvider {

    /**
     * Passes the game's player id, role, server id and displayed server id straight through;
     * nothing is stored here.
     */
    public static void updateGamePlayer(String cpUserId, String role, String serverId, String showServerId) {
        SocialActionProviderService socialActionProviderService = ServiceLocator.getService(SocialActionProviderService.class);
        if (socialActionProviderService != null) {
            socialActionProviderService.updateGamePlayer(cpUserId, role, serverId, showServerId);
        }
    }

    public static String getSocialUserId() {
        SocialActionProviderService socialActionProviderService = ServiceLocator.getService(SocialActionProviderService.class);
        if (socialActionProviderService != null) {
            // String.valueOf turns whatever the service returns, such as a numeric id, into text.
            return String.valueOf(socialActionProviderService.getSocialUserId());
        }
        return "";
    }

    public static String getSocialShareUrl(){
        SocialActionProviderService socialActionProviderService = ServiceLocator.getService(SocialActionProviderService.class);
        if (socialActionProviderService != null) {
            // The service value is returned as is; only the missing-service case is mapped to an
            // empty string.
            return socialActionProviderService.getSettingsShareUrl();
        }
        return "";
    }

    /**
     * The question text goes to the service unchanged.
     */
    public static void openFaqQuestion(String question) {
        SocialActionProviderService socialActionProviderService = ServiceLocator.getService(SocialActionProviderService.class);
        if (socialActionProviderService != null) {
            socialActionProviderService.openFaqQuestion(question);
        }
    }

    /**
     * 打开反馈中心页面
     * @param activity  当前对应的activity实例
     * @param source    反馈的来源
     */
    public static void openFeedback(Activity activity, String source) {
        SocialActionProviderService socialActionProviderService = ServiceLocator.getService(SocialActionProviderService.class);
        if (socialActionProviderService != null) {
            socialActionProviderService.openFeedback(activity, source);
        }
    }

    public static void openSecurityCodeFeedback(Activity activity) {
        // Shortcut that opens the feedback page with the fixed source tag securityCode.
        openFeedback(activity, "securityCode");
    }

    public static void openWebPage(Context context, String url) {
        SocialActionProviderService socialActionProviderService = ServiceLocator.getService(SocialActionProviderService.class);
        if (socialActionProviderService != null) {
            socialActionProviderService.openWebPage(context, url);
        }
    }
}

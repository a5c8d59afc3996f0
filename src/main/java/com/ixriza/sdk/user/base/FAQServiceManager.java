/*
 * The FAQ and customer service of the user center's pages, which the social module shows.
 */
package com.ixriza.sdk.user.base;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.core.provider.SocialProvider;

public class FAQServiceManager {

    public static void showFAQForSetting(FragmentActivity activity, String source) {
        SocialProvider.openFaqQuestion(source);
    }

    public static void showFAQForCloseSecurityPwd(FragmentActivity activity, String source) {
        SocialProvider.openFeedback(activity, source);
    }
}

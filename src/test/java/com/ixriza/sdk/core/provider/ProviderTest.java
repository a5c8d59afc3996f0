/*
 * Tests of the static providers, which pass each call on to the service registered in
 * ServiceLocator for it. Right after a restart nothing is registered: getters answer "" and
 * actions return without throwing. Once fakes are registered, calls reach them; each fake writes
 * its method name and arguments into calls and answers its third constructor argument.
 */
package com.ixriza.sdk.core.provider;

import static org.junit.Assert.assertEquals;

import com.ixriza.sdk.SdkTestSupport;
import com.ixriza.sdk.service.provider.AccountProviderService;
import com.ixriza.sdk.service.provider.ReportProviderService;
import com.ixriza.sdk.service.provider.ServiceLocator;
import com.ixriza.sdk.service.provider.SocialActionProviderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    @Test
    public void providersForwardToTheRegisteredServiceElseAnswerEmpty() throws Exception {
        SdkTestSupport.restartProcess();
        // No service is registered yet, so each of these calls must get through without one.
        assertEquals("", AccountProvider.getUserId());
        assertEquals("", PushProvider.getPushToken());
        assertEquals("", SocialProvider.getSocialUserId());
        assertEquals("", SocialProvider.getSocialShareUrl());
        AccountProvider.showAccountDeletedHintDialog(null);
        EntryProvider.openThirdPartyLoginActivity(true);
        ReportProvider.reportLogin();
        ShareProvider.onActivityResult(1, 2, null);
        SocialProvider.openWebPage(null, "https://example.org");

        List<String> calls = new ArrayList<>();
        ServiceLocator.register(AccountProviderService.class, SdkTestSupport.fake(AccountProviderService.class, calls, null));
        ServiceLocator.register(ReportProviderService.class, SdkTestSupport.fake(ReportProviderService.class, calls, null));
        ServiceLocator.register(SocialActionProviderService.class, SdkTestSupport.fake(SocialActionProviderService.class, calls, "share-url"));
        // The account fake answers null, and the provider turns that into "".
        assertEquals("", AccountProvider.getSessionId());
        assertEquals("share-url", SocialProvider.getSocialShareUrl());
        AccountProvider.showAccountDeletedHintDialog(null);
        ReportProvider.reportBusinessDataToKafka("push", "open", null);
        // openSecurityCodeFeedback reaches the service's openFeedback with "securityCode" as its
        // second argument.
        SocialProvider.openSecurityCodeFeedback(null);
        SocialProvider.openWebPage(null, "https://example.org");
        // Only calls made after the fakes were registered appear here, and each appears once, in
        // call order.
        assertEquals(Arrays.asList("getSessionId", "getSettingsShareUrl", "showAccountDeletedHintDialog[null]",
                "reportBusinessDataToKafka[push, open, null]", "openFeedback[null, securityCode]",
                "openWebPage[null, https://example.org]"), calls);
    }
}

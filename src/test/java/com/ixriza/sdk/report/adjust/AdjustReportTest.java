/*
 * Robolectric tests of how the SDK drives the Adjust library. Setting up AppActivity starts Adjust
 * from SDKConfig and forwards install-referrer broadcasts. ReportProvider reports turn into
 * trackEvent calls only when eventStatus allows them and eventToken has a token. An attribution's
 * adid is kept in shared preferences, and activity pause and resume reach Adjust. @Before gives
 * each test a fresh process and the config object the SDK reads. Tests change that config before
 * building the activity and compare Adjust.calls, a list of call strings in call order, against
 * the expected sequence.
 */
package com.ixriza.sdk.report.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.ixriza.sdk.SdkTestSupport;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.service.provider.PushProviderService;
import com.ixriza.sdk.service.provider.ServiceLocator;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AdjustReportTest {
    private Application app;
    private SDKConfig config;

    @Before
    public void restart() throws Exception {
        // The process restarts first so that app and config come from the new process; tests then
        // change config fields before AppActivity is built, so the init reads the changed values.
        SdkTestSupport.restartProcess();
        app = RuntimeEnvironment.getApplication();
        config = SDKConfigManager.getConfig(app);
    }

    @Test
    public void theSdkInitStartsAdjustFromTheConfigAndFeedsItTheReferrer() {
        // The id 7 and info4 4 appear as the first and last of the five secret values, giving
        // secret [7, 0, 0, 0, 4]; with enableImei on, readImei() is expected right after
        // readOaid() and before onCreate.
        config.adjust.enableImei = true;
        config.adjust.appSecretId = 7;
        config.adjust.appSecretInfo4 = 4;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertEquals(Arrays.asList("readOaid()", "readImei()",
                "onCreate(YOUR_ADJUST_APP_TOKEN, production, secret [7, 0, 0, 0, 4], VERBOSE)", "onResume()"), Adjust.calls);
        assertTrue(activity.getFragmentManager().findFragmentByTag("adjust") instanceof AdjustFragment);
        // The broadcast is restricted to the app's own package and is only handled once the main
        // looper idles; its call lands at index 4, after the four init calls.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=ads"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("referrer(utm_source=ads)", Adjust.calls.get(4));
    }

    @Test
    public void outsideReleaseAdjustIsASandboxAndAMissingConfigIsReportedAndStopsTheModule() throws Exception {
        SdkServer server = SdkTestSupport.startServer();
        SdkTestSupport.setWifi(true);
        config.httpEnvironment = null;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // With httpEnvironment set to null the environment becomes sandbox instead of production,
        // and all five secret values stay 0.
        assertEquals("onCreate(YOUR_ADJUST_APP_TOKEN, sandbox, secret [0, 0, 0, 0, 0], VERBOSE)", Adjust.calls.get(1));

        // Clearing the calls here lets the final empty-list check prove that initModule made no
        // Adjust call once the event token map is null.
        Adjust.calls.clear();
        config.adjustReport.eventToken = null;
        assertThrows(IllegalArgumentException.class, () -> new ReportAdjustModuleService().initModule(activity, config));
        // The config error is uploaded asynchronously as a log/upload request whose URL-encoded
        // body must contain AdjustConfigError, so the test polls the server's requests until one
        // matches.
        SdkTestSupport.await("the fatal log", () -> server.requests.stream().anyMatch(r -> r.path.equals("log/upload")
                && URLDecoder.decode(r.body, StandardCharsets.UTF_8).contains("AdjustConfigError")));
        assertEquals(Collections.emptyList(), Adjust.calls);
        server.stop();
    }

    @Test
    public void reportsGoToAdjustWithTheirTokenOnlyWhenSwitchedOn() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Backdating firstInstallTime by one day, 24 × 60 × 60 × 1000 = 86,400,000 ms, is what
        // makes reportRetention produce the day-2 token.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        // Share is switched off and Online has lost its token, so of the five ReportProvider calls
        // only register and retention are expected at Adjust; login is not expected either.
        config.adjustReport.eventStatus.Share = false;
        config.adjustReport.eventToken.remove("Online");
        Adjust.calls.clear();

        ReportProvider.reportRegister();
        ReportProvider.reportLogin();
        ReportProvider.reportShare();
        ReportProvider.reportOnline();
        ReportProvider.reportRetention();
        // The purchase passes amount 4.99 and currency EUR through, with productid as a partner
        // parameter; the pay report with "oops" is still expected to track the pay token, with 0.0
        // and USD.
        AdjustReportInstance.getInstance().reportPurchase("4.99", "EUR", Collections.singletonMap("productid", "gems"));
        AdjustReportInstance.getInstance().reportPay("oops");

        assertEquals(Arrays.asList("trackEvent(YOUR_REGISTER_TOKEN)", "trackEvent(YOUR_DAY2_TOKEN)",
                "trackEvent(YOUR_PAY_TOKEN 4.99 EUR partner{productid=gems})", "trackEvent(YOUR_PAY_TOKEN 0.0 USD)"), Adjust.calls);
    }

    @Test
    public void anAttributionWithAnAdidReachesTheHandlerAndOnlineSendsThePushToken() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.adid = "adid-1";
        // The listener is the one placed on Adjust.config during activity setup; a second
        // attribution with an empty adid must not overwrite the stored "adid-1".
        Adjust.config.onAttributionChangedListener.onAttributionChanged(attribution);
        attribution.adid = "";
        Adjust.config.onAttributionChangedListener.onAttributionChanged(attribution);
        assertEquals("adid-1", app.getSharedPreferences("SdkAdjustAttribution", Context.MODE_PRIVATE).getString("adid", null));

        // After the online event, setPushToken must carry the token the registered
        // PushProviderService returns, here "push-1".
        ServiceLocator.register(PushProviderService.class, SdkTestSupport.fake(PushProviderService.class, new ArrayList<>(), "push-1"));
        Adjust.calls.clear();
        ReportProvider.reportOnline();
        assertEquals(Arrays.asList("trackEvent(YOUR_ONLINE_TOKEN)", "setPushToken(push-1)"), Adjust.calls);
    }

    @Test
    public void activityResumeAndPauseReachAdjust() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        Adjust.calls.clear();
        // Only calls made after the clear count, so pause then resume must yield exactly onPause()
        // then onResume(), in that order.
        controller.pause().resume();
        assertEquals(Arrays.asList("onPause()", "onResume()"), Adjust.calls);
    }
}

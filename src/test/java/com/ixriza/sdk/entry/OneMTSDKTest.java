/*
 * Checks that launching AppActivity initialises the SDK only once. An init callback registered
 * before the first launch and one registered after it must each run a single time, even though the
 * activity is set up twice. Afterwards the game app id and the user id from the registered account
 * service must be readable.
 */
package com.ixriza.sdk.entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixriza.sdk.SdkTestSupport;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.service.provider.AccountProviderService;
import com.ixriza.sdk.service.provider.ServiceLocator;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OneMTSDKTest {

    @Test
    public void appActivityInitialisesTheSdkAndTellsEachCallbackOnce() throws Exception {
        SdkTestSupport.restartProcess();
        // told[0] counts calls of the callback registered before launch and told[1] those of the
        // one registered after; an array lets the lambdas change the counts.
        int[] told = new int[2];
        OneMTSDK.registerInitCallback(() -> told[0]++);
        ServiceLocator.register(AccountProviderService.class,
                SdkTestSupport.fake(AccountProviderService.class, new ArrayList<>(), "user-1"));
        assertFalse(OneMTSDK.isBasicallyInitialized());

        Robolectric.buildActivity(AppActivity.class).setup();
        // The second launch must neither re-run initialisation nor call either callback again,
        // which the expected counts {1, 1} pin down.
        OneMTSDK.registerInitCallback(() -> told[1]++);
        Robolectric.buildActivity(AppActivity.class).setup();

        assertTrue(OneMTSDK.isBasicallyInitialized());
        assertArrayEquals(new int[]{1, 1}, told);
        assertEquals("YOUR_APP_ID", IxriZaCore.getGameAppId());
        assertEquals("user-1", AccountProvider.getUserId());
    }
}

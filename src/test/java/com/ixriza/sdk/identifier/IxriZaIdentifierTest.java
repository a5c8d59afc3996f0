/*
 * Checks the device identifiers IxriZaIdentifier hands out. SDK init through AppActivity must fill
 * them, and they must stay the same across a process restart. When an older store holds an id, the
 * SDID must be taken from it. readAll gathers the values in a fixed order so two runs compare as
 * lists.
 */
package com.ixriza.sdk.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.ixriza.sdk.SdkTestSupport;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IxriZaIdentifierTest {

    @Test
    public void identifiersComeFromSdkInitAndSurviveARestart() throws Exception {
        SdkTestSupport.restartProcess();
        Robolectric.buildActivity(AppActivity.class).setup();
        List<String> ids = readAll();
        assertEquals("", ids.get(3)); // no Play services here, so no ad id
        // By readAll's order, the SDID, device id, auth id, UUID and IfId must be non-empty. The
        // auth id must equal the SDID, and the UUID must already be upper case.
        for (int i : new int[]{0, 1, 2, 4, 5}) assertFalse(ids.toString(), ids.get(i).isEmpty());
        assertEquals(ids.get(0), ids.get(2));
        assertEquals(ids.get(4).toUpperCase(), ids.get(4));

        // Stays null until the completion callback runs, then holds whether it ran on the main
        // looper.
        Boolean[] toldOnMain = {null};
        IxriZaIdentifier.getInstance(RuntimeEnvironment.getApplication())
                .setCompletionCallback(() -> toldOnMain[0] = Looper.myLooper() == Looper.getMainLooper());
        SdkTestSupport.await("completion callback", () -> toldOnMain[0] != null);
        assertTrue(toldOnMain[0]);

        SdkTestSupport.restartProcess();
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals(ids, readAll());
    }

    @Test
    public void sdidFallsBackToAnEarlierVersionsStoreAndBecomesTheAuthId() throws Exception {
        SdkTestSupport.restartProcess();
        Application app = RuntimeEnvironment.getApplication();
        // Seeds the older "DataReports" store with a lower-case id under "OriginalId".
        app.getSharedPreferences("DataReports", 0).edit().putString("OriginalId", "ab12").commit();
        IxriZaIdentifier ids = IxriZaIdentifier.getInstance(app);
        IxriZaIdentifier.saveSdidToSD(); // skipped before init
        ids.init();
        // The seeded "ab12" comes back upper-cased as "AB12". It is written to the "OMTSDID" store
        // under "SDID" and is also returned as the auth id.
        assertEquals("AB12", ids.getSdId());
        assertEquals("AB12", app.getSharedPreferences("OMTSDID", 0).getString("SDID", null));
        assertEquals("AB12", ids.getAuthId());
    }

    /** SDID, device id, auth id, ad id (read off the main thread, as it must be), UUID, IfId. */
    private static List<String> readAll() throws Exception {
        IxriZaIdentifier ids = IxriZaIdentifier.getInstance(RuntimeEnvironment.getApplication());
        // get(5, SECONDS) fails the test with a TimeoutException if the ad id lookup does not
        // finish in time.
        String adId = CompletableFuture.supplyAsync(ids::getAdId).get(5, TimeUnit.SECONDS);
        return Arrays.asList(ids.getSdId(), ids.getDeviceId(), ids.getAuthId(), adId, ids.getUUID(), ids.getIfId());
    }
}

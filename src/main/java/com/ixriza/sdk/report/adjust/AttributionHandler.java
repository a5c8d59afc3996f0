/*
 * Takes the attribution that Adjust reports for this install: its adid is kept in the preferences
 * "SdkAdjustAttribution" and logged to the SDK's logger. init opens the preferences before Adjust starts.
 */
package com.ixriza.sdk.report.adjust;

import com.adjust.sdk.AdjustAttribution;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.Collections;

public class AttributionHandler {
    private static AttributionHandler instance;
    private SharedPrefUtil prefs;

    public static synchronized AttributionHandler getInstance() {
        if (instance == null) {
            instance = new AttributionHandler();
        }
        return instance;
    }

    void init() {
        prefs = new SharedPrefUtil(IxriZaCore.getApplicationContext(), "SdkAdjustAttribution");
    }

    void handleAttribution(AdjustAttribution attribution) {
        prefs.putString("adid", attribution.adid);
        IxriZaLogger.logInfo("common", "adjustAttribution", Collections.singletonMap("adid", attribution.adid));
    }
}

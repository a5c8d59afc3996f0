package com.ixriza.sdk.entry;

import com.ixriza.sdk.core.provider.ReportProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's event reporting: an event goes to the report service as business data.
 */
public class IxriZaReport {

    public static void reportEvent(String eventId, Map<String, String> params) {
        ReportProvider.reportBusinessData(eventId, params == null ? null : new HashMap<String, Object>(params));
    }
}

/*
 * Thin forwarders from core code to whichever reporting service ServiceLocator holds. Each method
 * looks the service up afresh and returns silently when none is registered. An event sent before
 * registration is not kept for later, and no caller needs to check for the service itself.
 */
package com.ixriza.sdk.core.provider;

import com.ixriza.sdk.service.provider.ReportProviderService;
import com.ixriza.sdk.service.provider.ServiceLocator;

import java.util.Map;

public class ReportProvider {

    public static void reportLogin(){
        ReportProviderService reportProviderService = ServiceLocator.getService(ReportProviderService.class);
        if (reportProviderService != null) {
            reportProviderService.reportLogin();
        }
    }

    public static void reportRegister(){
        ReportProviderService reportProviderService = ServiceLocator.getService(ReportProviderService.class);
        if (reportProviderService != null) {
            reportProviderService.reportRegister();
        }
    }

    /**
     * The event name and extra map are passed through unchanged; any handling of null values is
     * left to the service.
     */
    public static void reportBusinessData(String event, Map<String, Object> extraParams) {
        ReportProviderService reportProviderService = ServiceLocator.getService(ReportProviderService.class);
        if (reportProviderService != null) {
            reportProviderService.reportBusinessData(event, extraParams);
        }
    }

    /**
     * Same pattern, but with separate event type and sub-type fields for the service's Kafka
     * reporting call.
     */
    public static void reportBusinessDataToKafka(String eventType, String subType, Map<String, Object> extParams) {
        ReportProviderService reportProviderService = ServiceLocator.getService(ReportProviderService.class);
        if (reportProviderService != null) {
            reportProviderService.reportBusinessDataToKafka(eventType, subType, extParams);
        }
    }

    public static void reportShare() {
        ReportProviderService reportProviderService = ServiceLocator.getService(ReportProviderService.class);
        if (reportProviderService != null) {
            reportProviderService.reportShare();
        }
    }

    /**
     * Like the other report calls this takes no arguments, so whatever the service records comes
     * from its own state.
     */
    public static void reportOnline() {
        ReportProviderService reportProviderService = ServiceLocator.getService(ReportProviderService.class);
        if (reportProviderService != null) {
            reportProviderService.reportOnline();
        }
    }

    public static void reportRetention() {
        ReportProviderService reportProviderService = ServiceLocator.getService(ReportProviderService.class);
        if (reportProviderService != null) {
            reportProviderService.reportRetention();
        }
    }

}

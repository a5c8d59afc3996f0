package com.ixriza.sdk.service.provider;

import java.util.Map;

/**
 * The report module's events, sent for the other modules.
 */
public interface ReportProviderService {

    void reportLogin();

    void reportRegister();

    void reportBusinessData(String event, Map<String, Object> extraParams);

    void reportBusinessDataToKafka(String eventType, String subType, Map<String, Object> extParams);

    void reportShare();

    void reportOnline();

    void reportRetention();
}

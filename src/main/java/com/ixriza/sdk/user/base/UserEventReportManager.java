package com.ixriza.sdk.user.base;

import com.ixriza.sdk.core.provider.ReportProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The account module's analytics events, handed on to the report service. A flow id ties the
 * events of one flow together.
 */
public class UserEventReportManager {
    private static UserEventReportManager instance;
    private volatile String flowId = "";

    public static synchronized UserEventReportManager getInstance() {
        if (instance == null) {
            instance = new UserEventReportManager();
        }
        return instance;
    }

    public void genFlowId() {
        flowId = UUID.randomUUID().toString();
    }

    /**
     * @param openType the verification that a forgot-password view opens with, null for others
     */
    public void reportSafePasswordAPIUsage(String api, String openType) {
        Map<String, Object> params = new HashMap<>();
        params.put("api", api);
        params.put("flowid", flowId);
        if (openType != null) {
            params.put("opttype", openType);
        }
        ReportProvider.reportBusinessData("safePasswordAPI", params);
    }

    public void logSecurityCodeClick(String source, String action) {
        Map<String, Object> params = new HashMap<>();
        params.put("source", source);
        params.put("action", action);
        params.put("flowid", flowId);
        ReportProvider.reportBusinessData("securityCodeClick", params);
    }
}

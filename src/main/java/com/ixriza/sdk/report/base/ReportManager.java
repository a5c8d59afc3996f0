/*
 * Holds the registered report instances and hands each report call that the SDK makes to every one
 * of them, in the order they were registered.
 */
package com.ixriza.sdk.report.base;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportManager {
    private static ReportManager instance;
    /**
     * A copy-on-write list lets a report loop run while another thread registers an instance. Each
     * loop walks a snapshot, so an instance added mid-loop misses the report already going out.
     */
    private final List<IReportInstance> reportInstances = new CopyOnWriteArrayList<>();

    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    /**
     * There is no duplicate check, so an instance registered twice gets every report twice.
     */
    public void registerReportInstance(IReportInstance reportInstance) {
        reportInstances.add(reportInstance);
    }

    public void reportLogin() {
        // An instance that throws ends the loop, and the instances after it miss that report.
        for (IReportInstance reportInstance : reportInstances) {
            reportInstance.reportLogin();
        }
    }

    public void reportRegister() {
        for (IReportInstance reportInstance : reportInstances) {
            reportInstance.reportRegister();
        }
    }

    public void reportClientEvent(String key, Map<String, Object> keyValues) {
        for (IReportInstance reportInstance : reportInstances) {
            reportInstance.reportClientEvent(key, keyValues);
        }
    }

    /**
     * Every instance gets the same map, so a change one instance makes is seen by the instances
     * after it.
     */
    public void reportSdkReport(Map<String, Object> params) {
        for (IReportInstance reportInstance : reportInstances) {
            reportInstance.reportSdkReport(params);
        }
    }

    public void reportShare() {
        for (IReportInstance reportInstance : reportInstances) {
            reportInstance.reportShare();
        }
    }

    public void reportOnline() {
        for (IReportInstance reportInstance : reportInstances) {
            reportInstance.reportOnline();
        }
    }

    public void reportRetentions(int day) {
        for (IReportInstance reportInstance : reportInstances) {
            // day is counted as ReportProviderServiceImpl.reportRetention counts it: 1 on the
            // install day.
            reportInstance.reportRetentions(day);
        }
    }
}

package com.ixriza.sdk.report.adjust;

import com.ixriza.sdk.report.base.IReportChannelDeviceInfo;

/**
 * The device info of the adjust report channel, registered with ReportChannelDeviceInfoManager.
 */
public class ReportDeviceInfo implements IReportChannelDeviceInfo {
    private static ReportDeviceInfo instance;

    public static synchronized ReportDeviceInfo getInstance() {
        if (instance == null) {
            instance = new ReportDeviceInfo();
        }
        return instance;
    }
}

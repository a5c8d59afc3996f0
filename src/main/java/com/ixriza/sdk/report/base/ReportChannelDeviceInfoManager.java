/*
 * Keeps the SDK's report partner (the channel that attributes installs) and the device info of each
 * report channel, by channel name.
 */
package com.ixriza.sdk.report.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReportChannelDeviceInfoManager {
    private static ReportChannelDeviceInfoManager instance;
    private final Map<String, IReportChannelDeviceInfo> channelDeviceInfos = new ConcurrentHashMap<>();
    private volatile String partnerName;

    public static synchronized ReportChannelDeviceInfoManager getInstance() {
        if (instance == null) {
            instance = new ReportChannelDeviceInfoManager();
        }
        return instance;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public void registerChannelDeviceInfoInstance(String channel, IReportChannelDeviceInfo deviceInfo) {
        channelDeviceInfos.put(channel, deviceInfo);
    }
}

package com.ixriza.sdk.report.base;

/**
 * The device facts of one report channel (its partner's ids), registered with ReportChannelDeviceInfoManager.
 */
public interface IReportChannelDeviceInfo {
}

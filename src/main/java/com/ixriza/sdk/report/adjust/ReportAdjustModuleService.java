/*
 * Starts Adjust reporting as an SDK module. initModule marks adjust as the channel partner,
 * validates the adjustReport and adjust config nodes, and registers Adjust's install-referrer
 * receiver. It then initializes the AdjustReportInstance singleton, registers it with
 * ReportManager, and registers ReportDeviceInfo as the device-info source for the adjust channel.
 * init(Context) does nothing.
 */
package com.ixriza.sdk.report.adjust;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.report.base.ReportChannelDeviceInfoManager;
import com.ixriza.sdk.report.base.ReportManager;
import com.ixriza.sdk.report.base.SdkInstallReferralReceiverManager;

import java.util.HashMap;
import java.util.Map;

public class ReportAdjustModuleService implements IModuleService {
    @Override
    public void initModule(Activity activity, SDKConfig config) {
        ReportChannelDeviceInfoManager.getInstance().setPartnerName("adjust");

        SDKConfig.AdjustReportConfig reportConfig = config.adjustReport;
        SDKConfig.AdjustConfig adjustConfig = config.adjust;

        // Each of these is needed later: eventToken and eventStatus by checkConfig on every
        // report, and appToken to build the AdjustConfig. If any is missing, the problem is logged
        // as fatal and module start is aborted before the receiver or report instance is
        // registered.
        if(reportConfig == null || adjustConfig == null || reportConfig.eventToken == null ||
                reportConfig.eventStatus == null || TextUtils.isEmpty(adjustConfig.appToken)){
            // Guarded so that a logging failure cannot hide the exception thrown below.
            try {
                Map<String, Object> map = new HashMap<>(4,1f);
                map.put("where","ReportAdjustModuleService|initModule");
                map.put("what", "配置文件内容异常，adjustReport节点异常");
                IxriZaLogger.logFatal("common",null, map, "AdjustConfigError", "adjust配置错误");
            }catch (Throwable t){
                LogUtil.e(Log.getStackTraceString(t));
            }
            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的adjustReport内容是否正确！");
        }

        SdkInstallReferralReceiverManager.getInstance().registerBroadcastReceiver(new AdjustReferrerReceiver());

        AdjustReportInstance adjustReportInstance = AdjustReportInstance.getInstance();
        // Initialized before registration, so ReportManager never holds an instance whose config
        // is still null.
        adjustReportInstance.initAdjust(activity,reportConfig,adjustConfig);
        ReportManager.getInstance().registerReportInstance(adjustReportInstance);

        ReportDeviceInfo reportDeviceInfo = ReportDeviceInfo.getInstance();
        ReportChannelDeviceInfoManager.getInstance().registerChannelDeviceInfoInstance("adjust", reportDeviceInfo);
    }

    @Override
    public void init(Context context) {

    }
}

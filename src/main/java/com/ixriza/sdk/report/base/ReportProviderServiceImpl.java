/*
 * The report module's ReportProviderService, registered by the SDK's init: each report that the other
 * modules send through ReportProvider goes to ReportManager, which hands it to every report instance.
 */
package com.ixriza.sdk.report.base;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.service.eventbus.GameOnlineEvent;
import com.ixriza.sdk.service.provider.ReportProviderService;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ReportProviderServiceImpl implements ReportProviderService {
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    @Override
    public void reportLogin() {
        ReportManager.getInstance().reportLogin();
    }

    @Override
    public void reportRegister() {
        ReportManager.getInstance().reportRegister();
    }

    @Override
    public void reportBusinessData(String event, Map<String, Object> extraParams) {
        ReportManager.getInstance().reportClientEvent(event, extraParams);
    }

    /**
     * An SDK report: the extra parameters with the event type and sub-type added.
     */
    @Override
    public void reportBusinessDataToKafka(String eventType, String subType, Map<String, Object> extParams) {
        Map<String, Object> params = extParams == null ? new HashMap<>() : new HashMap<>(extParams);
        params.put("eventtype", eventType);
        params.put("subtype", subType);
        ReportManager.getInstance().reportSdkReport(params);
    }

    @Override
    public void reportShare() {
        ReportManager.getInstance().reportShare();
    }

    /**
     * Reports the player online and tells the SDK's modules through GameOnlineEvent.
     */
    @Override
    public void reportOnline() {
        ReportManager.getInstance().reportOnline();
        EventBus.getDefault().post(new GameOnlineEvent());
    }

    /**
     * Reports the day of play counted from the app's install, in local calendar days: the install day is
     * day 1, the next day day 2.
     */
    @Override
    public void reportRetention() {
        Context context = IxriZaCore.getApplicationContext();
        long installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        ReportManager.getInstance().reportRetentions((int) (localDay(System.currentTimeMillis()) - localDay(installed)) + 1);
    }

    private static long localDay(long timeMs) {
        return (timeMs + TimeZone.getDefault().getOffset(timeMs)) / DAY_MS;
    }
}

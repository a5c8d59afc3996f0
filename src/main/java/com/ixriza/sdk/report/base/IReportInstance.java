/*
 * One data platform that the SDK reports to (Adjust, ...). ReportManager hands each report to every
 * registered instance; an instance leaves empty what its platform does not take.
 */
package com.ixriza.sdk.report.base;

import android.os.Bundle;

import com.ixriza.sdk.callback.report.OnAdvertisingStrategyListener;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;

import java.util.Map;

public interface IReportInstance {

    IxriZaDataPlatform getPlatformName();

    void reportActivate();

    void reportAddToCart();

    void reportChannel(Map<String, Object> params);

    /**
     * Carries ReportProvider.reportBusinessData's event name and extra params as the caller gave
     * them, null included.
     */
    void reportClientEvent(String key, Map<String, Object> keyValues);

    void getAdvertisingStrategy(Map<String, Object> map, OnAdvertisingStrategyListener onAdvertisingStrategyListener);

    void reportError(String name, String params);

    void reportEvent(String key, Map<String, String> keyValues);

    void reportAlliance();

    void reportCancelPay();

    void reportConsumerGold();

    void reportCustomEvent(String eventName, Bundle eventParams);

    void reportEnterGameStore();

    void reportEnterGameStore(Map<String, Object> keyValues);

    void reportEnterGiftBagStore();

    void reportFinishGuide();

    void reportGetGift();

    void reportJoinGroup();

    void reportLevelUp(String level);

    void reportLogin();

    /**
     * Called for ReportProvider.reportOnline, before GameOnlineEvent is posted.
     */
    void reportOnline();

    void reportPay(String value);

    void reportPurchase(String value, String currency, Map<String, Object> params);

    void reportPvp();

    void reportRegister();

    /**
     * day counts local calendar days from the install, with the install day as 1; an app installed
     * the evening before gives 2.
     */
    void reportRetentions(int day);

    void reportRoleGender(int gender);

    /**
     * ReportBaseInfoUtils.roleGenderRetentionEventName turns this day and gender into the event's
     * name, or null when that event's flag is off.
     */
    void reportRoleGenderRetention(int day, int gender);

    void reportSdkReport(String key, String value);

    /**
     * Gets ReportProvider.reportBusinessDataToKafka's params, a copy of the extras with eventtype
     * and subtype added.
     */
    void reportSdkReport(Map<String, Object> params);

    void reportShare();

    void reportStartCheckOut();

    void reportStartup();
}

/*
 * Report facts that several report instances share.
 */
package com.ixriza.sdk.report.base;

import com.ixriza.sdk.core.config.SDKConfig;

public class ReportBaseInfoUtils {

    /**
     * The event name of a retention day (2, 3 or 7) for a role's gender (1 male, 2 female), as the retention
     * and first-online events are named: "MaleDay2Active", "FemaleDay7Active". Null when there is no such
     * event or its flag is off.
     */
    public static String roleGenderRetentionEventName(int day, int gender, SDKConfig.EventStatus eventStatus) {
        boolean on;
        if (gender == 1) {
            on = day == 2 ? eventStatus.MaleDay2Active : day == 3 ? eventStatus.MaleDay3Active : day == 7 && eventStatus.MaleDay7Active;
        } else if (gender == 2) {
            on = day == 2 ? eventStatus.FemaleDay2Active : day == 3 ? eventStatus.FemaleDay3Active : day == 7 && eventStatus.FemaleDay7Active;
        } else {
            on = false;
        }
        return on ? (gender == 1 ? "Male" : "Female") + "Day" + day + "Active" : null;
    }
}

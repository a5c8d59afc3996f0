/*
 * Gives Unix time in whole seconds; the division truncates, so 1999 ms gives 1.
 */
package com.ixriza.sdk.component.util;

public class DateTimeUtil {

    public static long getCurrentTimeBySecond() {
        return System.currentTimeMillis() / 1000;
    }
}

package com.ixriza.sdk.callback.report.bean;

/**
 * The data platforms that the SDK's report instances send to.
 */
public enum IxriZaDataPlatform {
    ADJUST
}

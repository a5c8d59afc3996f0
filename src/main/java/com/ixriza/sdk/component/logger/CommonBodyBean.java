package com.ixriza.sdk.component.logger;

/**
 * The app and device facts merged into every log.
 */
public class CommonBodyBean {
    String packageName;
    String appVersion;
    String os = "android";
    String osVersion;
    String deviceModel;
    String deviceId;
}

/*
 * Builds a new CommonBodyBean on each call: the package name and device id come through
 * IxriZaLogger.context, which init or saveLogInfo must set first, the app version from the core,
 * and the OS release and model from Build.
 */
package com.ixriza.sdk.component.logger;

import android.os.Build;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

/**
 * Gathers the facts of CommonBodyBean; runs on the logger's thread.
 */
public class BodyFactory {

    public static CommonBodyBean getCommonBodyBean() {
        CommonBodyBean bean = new CommonBodyBean();
        bean.packageName = IxriZaLogger.context.getPackageName();
        bean.appVersion = IxriZaCore.getAppVersion();
        bean.osVersion = Build.VERSION.RELEASE;
        bean.deviceModel = Build.MODEL;
        bean.deviceId = IxriZaIdentifier.getInstance(IxriZaLogger.context).getDeviceId();
        return bean;
    }
}

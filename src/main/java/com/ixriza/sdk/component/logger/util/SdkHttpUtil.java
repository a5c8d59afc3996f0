package com.ixriza.sdk.component.logger.util;

import java.util.Map;

/**
 * The logger signs and serializes its bodies as every SDK request does: it hands on to
 * core.http.SdkHttpUtil.
 */
public class SdkHttpUtil {

    public static String sign(Map<String, Object> params) {
        return com.ixriza.sdk.core.http.SdkHttpUtil.sign(params);
    }

    public static String mapToJsonStr(Map<String, Object> params) {
        return com.ixriza.sdk.core.http.SdkHttpUtil.mapToJsonStr(params);
    }
}

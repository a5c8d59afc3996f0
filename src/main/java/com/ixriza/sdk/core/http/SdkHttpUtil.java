/*
 * Serializes, encodes and signs the parameter maps of SDK server requests. The JSON and its URL
 * encoding are NetworkAnalyticsHttpSignUtil's. The sign is the MD5 of the parameters sorted by key,
 * written as key=value pairs joined by '&', followed by the game's app key.
 */
package com.ixriza.sdk.core.http;

import com.ixriza.sdk.component.networkanalytics.sign.NetworkAnalyticsHttpSignUtil;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.Map;
import java.util.TreeMap;

public class SdkHttpUtil {

    /**
     * The map as JSON, URL-encoded as UTF-8.
     */
    public static String encode(Map<String, Object> params) {
        return NetworkAnalyticsHttpSignUtil.encodeParams(params);
    }

    public static String sign(Map<String, Object> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return EncryptUtil.md5(text.append(IxriZaCore.getGameAppKey()).toString());
    }

    /**
     * The map as JSON, with characters such as <, > and = kept literal.
     */
    public static String mapToJsonStr(Map<String, Object> params) {
        return NetworkAnalyticsHttpSignUtil.toJson(params);
    }
}

/*
 * Converts parameter maps into URL-encoded JSON and URL-encodes single strings, and keeps an app
 * id in shared static state. Both encoders log any failure and return an empty string instead of
 * throwing.
 */
package com.ixriza.sdk.component.networkanalytics.sign;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;

import java.net.URLEncoder;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class NetworkAnalyticsHttpSignUtil {
    public static String appKey = "";
    public static String appId = "";

    // only the app id is stored, the key is not used
    public static void setAppId(String appId, String appKey) {
        NetworkAnalyticsHttpSignUtil.appId = appId;
    }

    /**
     * Disabling HTML escaping keeps characters such as <, > and = literal in the JSON, so they are
     * escaped only once, by the URL encoding.
     */
    public static String toJson(Map<String, Object> data) {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(data);
    }

    /**
     * Returns null, not an empty map, for null or empty input; otherwise it copies into a TreeMap
     * ordered by ParamKeyComparator, so keys b, a iterate as a, b.
     */
    private static Map<String, Object> sortKeys(Map<String, Object> dataMap) {
        if (null == dataMap || dataMap.isEmpty()) {
            return null;
        }
        Map<String, Object> data = new TreeMap(new ParamKeyComparator());
        data.putAll(dataMap);
        return data;
    }

    /**
     * http encode params
     */
    public static String encodeParams(Map<String, Object> dataMap) {
        try {
            // The whole JSON text is percent-encoded in one piece; a failure is logged and falls
            // through to the empty-string return.
            return URLEncoder.encode(toJson(dataMap), "UTF-8");

        } catch (Exception e) {
            IxriZaLogger.logError("common", e);
        }
        return "";
    }

    /**
     * http encode
     *
     * @param parameterString s
     */
    public static String encodeValue(String parameterString) {
        try {
            return URLEncoder.encode(parameterString, "UTF-8");
        } catch (Exception e) {
            // The logging is wrapped so that a failure while reporting cannot escape this method;
            // the input string goes into the what detail.
            try {
                Map<String, String> detail = new HashMap<>();
                detail.put("where", "NetworkAnalyticsHttpSignUtil|encode|parameterString");
                detail.put("what", parameterString);
                IxriZaLogger.logError("common", e, detail);
            } catch (Throwable throwable) {
                LogUtil.e(Log.getStackTraceString(throwable));
            }
        }
        return "";
    }

    private static class ParamKeyComparator implements Comparator<String> {
        @Override
        public int compare(String l, String r) {
            // Plain lexicographic UTF-16 order; a null key throws NullPointerException here.
            return l.compareTo(r);
        }
    }
}

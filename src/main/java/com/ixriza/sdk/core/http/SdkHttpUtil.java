/*
 * Serializes, encodes and signs the parameter maps of SDK server requests. JSON keeps characters
 * such as <, > and = literal. The sign is the MD5 of the parameters sorted by key, written as
 * key=value pairs joined by '&', followed by the game's app key.
 */
package com.ixriza.sdk.core.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class SdkHttpUtil {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * The map as JSON, URL-encoded as UTF-8.
     */
    public static String encode(Map<String, Object> params) {
        try {
            return URLEncoder.encode(mapToJsonStr(params), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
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

    public static String mapToJsonStr(Map<String, Object> params) {
        return GSON.toJson(params);
    }
}

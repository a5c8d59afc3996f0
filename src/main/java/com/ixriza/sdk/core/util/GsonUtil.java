package com.ixriza.sdk.core.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class GsonUtil {

    public static String toJsonStr(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * The JSON object in the text, or null when the text holds none.
     */
    public static JsonObject parseToJsonObject(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }
}

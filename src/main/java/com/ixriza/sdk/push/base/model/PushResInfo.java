package com.ixriza.sdk.push.base.model;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A push's custom string, res://action=xxx&data={...}, read into its "action" and "data" params.
 */
public class PushResInfo {
    private static final Pattern RES_PATTERN = Pattern.compile("res://action=(\\S+)&data=(\\{[\\S\\s]*\\})\\S*");
    private final Map<String, String> params = new HashMap<>();

    /**
     * Null when the custom string is not in that form.
     */
    public static PushResInfo parse(String custom) {
        Matcher matcher = RES_PATTERN.matcher(custom);
        if (!matcher.matches()) {
            return null;
        }
        PushResInfo info = new PushResInfo();
        info.params.put("action", matcher.group(1));
        info.params.put("data", matcher.group(2));
        return info;
    }

    public Map<String, String> getParams() {
        return params;
    }
}

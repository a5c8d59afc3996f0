/*
 * Parses a push payload into a PushInfo. from(String) reads the "u" string of a JSON message, and
 * from(Bundle) reads the "u" extra; both delegate to fromU, which fills custom, an optional
 * pushImage and an optional msginfo. getCustomInfo lazily turns custom into action and data via
 * PushResInfo params and caches the result.
 */
package com.ixriza.sdk.push.base.model;

import android.os.Bundle;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushInfo {
    private String custom;
    private CustomInfo customInfo;
    private String msgInfo;
    private String pushImage;

    public PushInfo() {
    }

    /**
     * Returns null for invalid JSON or a missing "u" key (getString throws), logging the raw
     * message with the error.
     */
    public static PushInfo from(String pushMessage) {
        PushInfo pushInfo;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(pushMessage);
            String uJsonStr = jsonObject.getString("u");
            pushInfo = fromU(uJsonStr);
        } catch (Exception e) {
            pushInfo = null;
            Map<String, String> addInfo = new HashMap<>();
            addInfo.put("pushMessage", pushMessage);
            IxriZaLogger.logError("common", e, addInfo);
        }
        return pushInfo;
    }

    /**
     * Empty input gives null; any other input always gives a PushInfo, even when parsing fails. A
     * missing "custom" throws first, leaving pushImage and msgInfo null as well.
     */
    public static PushInfo fromU(String uJsonStr) {
        if (StringUtil.isEmpty(uJsonStr)) {
            return null;
        }
        PushInfo pushInfo = new PushInfo();
        try {
            JSONObject ujsonObj=new JSONObject(uJsonStr);
            pushInfo.setCustom(ujsonObj.getString("custom"));
            if(ujsonObj.has("pushImage")){
                pushInfo.setPushImage(ujsonObj.getString("pushImage"));
            }
            if(ujsonObj.has("msginfo")){
                // msginfo must be a JSON object; it is stored re-serialized as a string, not as
                // the original text.
                pushInfo.setMsgInfo(ujsonObj.getJSONObject("msginfo").toString());
            }
        } catch (Exception e) {
            Map<String, String> addInfo = new HashMap<>();
            addInfo.put("uJsonString", uJsonStr);
            IxriZaLogger.logError("common", e, addInfo);
        }
        return pushInfo;
    }

    public String getCustom() {
        return custom;
    }

    public CustomInfo getCustomInfo() {
        // Parsed at most once successfully; if parsing yields no params the field stays null and
        // the next call tries again. A later setCustom does not clear an already cached value.
        if (customInfo == null && !StringUtil.isEmpty(custom)) {
            PushResInfo pushResInfo = PushResInfo.parse(custom);
            if(pushResInfo != null && pushResInfo.getParams() != null) {
                Map<String, String> params = pushResInfo.getParams();
                customInfo = new CustomInfo();
                customInfo.setAction(params.get("action"));
                customInfo.setData(params.get("data"));
            }
        }
        return customInfo;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public String getPushImage() {
        return pushImage;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setCustomInfo(CustomInfo customInfo) {
        this.customInfo = customInfo;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }

    public void setPushImage(String pushImage) {
        this.pushImage = pushImage;
    }

    /**
     * A null bundle or a missing "u" key gives null; a present key with an empty value also gives
     * null via fromU.
     */
    public static PushInfo from(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        if (!bundle.containsKey("u")) {
            return null;
        }
        return fromU(bundle.getString("u"));
    }

    /**
     * Holds the "action" and "data" values taken from the parsed params; either may be null when
     * the key is absent.
     */
    public static class CustomInfo {
        private String action;
        private String data;

        public String getAction() {
            return action;
        }

        public String getData() {
            return data;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setData(String data) {
            this.data = data;
        }
    }
}

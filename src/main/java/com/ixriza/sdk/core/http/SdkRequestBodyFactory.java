/*
 * Builds signed JSON request bodies for SDK HTTP calls. The one-argument createRequestBody gathers
 * session and device fields. The two-argument form encodes the business map into a single reqdata
 * string. createBaseRequestBody wraps both in a fixed envelope, signs the whole map and serializes
 * it as UTF-8 JSON. createRequestBodyOriginal skips the envelope and the signing.
 */
package com.ixriza.sdk.core.http;

import androidx.annotation.WorkerThread;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SdkRequestBodyFactory {

    /**
     * Marked as worker-thread only. originalid here and sdid in the envelope both take the value
     * of getSdId.
     */
    @WorkerThread
    public static RequestBody createRequestBody(Map<String,Object> stringObjectMap){
        Map<String, Object> commonparam = new HashMap<>();
        commonparam.put("clientversion", IxriZaCore.getSdkVersion());
        commonparam.put("sessionid", AccountProvider.getSessionId());
        commonparam.put("originalid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
        commonparam.put("deviceid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId());
        commonparam.put("gameversion", IxriZaCore.getAppVersion());
        return SdkRequestBodyFactory.createRequestBody(commonparam, stringObjectMap);
    }

    public static RequestBody createRequestBody(Map<String, Object> commonParam, Map<String, Object> stringObjectMap) {
        // A null business map is encoded as an empty map, so reqdata is always present.
        return createBaseRequestBody(commonParam, stringObjectMap == null ? SdkHttpUtil.encode(new HashMap<String, Object>()): SdkHttpUtil.encode(stringObjectMap));
    }

    /**
     * The two-argument form; the flag changes nothing in the body.
     */
    public static RequestBody createRequestBody(Map<String, Object> commonParam, Map<String, Object> stringObjectMap, boolean flag) {
        return createRequestBody(commonParam, stringObjectMap);
    }

    /**
     * A user-center request: the one-argument form, with the session and device fields.
     */
    @WorkerThread
    public static RequestBody createRequestBodyForUC(Map<String, Object> stringObjectMap) {
        return createRequestBody(stringObjectMap);
    }

    public static RequestBody createBaseRequestBody(Map<String, Object> commonParam, String reqData) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("platform", "android");
        stringObjectMap.put("version", "1.0");
        stringObjectMap.put("appid", IxriZaCore.getGameAppId());
        stringObjectMap.put("timestamp", String.valueOf(DateTimeUtil.getCurrentTimeBySecond()));
        stringObjectMap.put("packagename", AppUtil.getPackageName(IxriZaCore.getApplicationContext()));
        stringObjectMap.put("lang", IxriZaCore.getGameLanguageStr());
        stringObjectMap.put("sdid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());

        // Common fields are merged after the fixed ones, so a key such as appid in commonParam
        // replaces the fixed value.
        if (commonParam != null && !commonParam.isEmpty())
            stringObjectMap.putAll(commonParam);

        // These are set after the merge, so commonParam cannot override reqdata or securemode.
        stringObjectMap.put("reqdata", reqData);
        stringObjectMap.put("securemode", "MD5");

        // The signature covers every field put so far, including securemode, so any field added
        // after this line would go unsigned.
        String sign = SdkHttpUtil.sign(stringObjectMap);
        stringObjectMap.put("sign", sign);

        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), SdkHttpUtil.mapToJsonStr(stringObjectMap));
    }


    /**
     * Sends the map as JSON with no envelope, no common fields and no sign.
     */
    public static RequestBody createRequestBodyOriginal(Map<String, Object> stringObjectMap) {

        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), SdkHttpUtil.mapToJsonStr(stringObjectMap));
    }
}

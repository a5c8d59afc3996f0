package com.ixriza.sdk.callback.push;

import com.ixriza.sdk.callback.push.bean.PushSwitchInfo;

import java.util.List;
import java.util.Map;

/**
 * Told the player's push switches, or why they could not be had (errorCode and errorMsg).
 */
public interface QueryPushSwitchCallback {

    void onQuerySuccess(List<PushSwitchInfo> switches);

    void onQueryFailed(Map<String, Object> errorMap);
}

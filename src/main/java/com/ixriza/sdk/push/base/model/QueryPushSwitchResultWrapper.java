package com.ixriza.sdk.push.base.model;

import com.ixriza.sdk.callback.push.bean.PushSwitchInfo;

import java.util.List;

/**
 * The push switch query's reply data, as Gson reads it.
 */
public class QueryPushSwitchResultWrapper {
    private List<PushSwitchInfo> resultList;

    public List<PushSwitchInfo> getResultList() {
        return resultList;
    }
}

package com.ixriza.sdk.push.base.model;

/**
 * A push message as it reached the app: its "u" payload, title and body, and the id its notification is
 * posted under.
 */
public class ReceivedPushData {
    private final String u;
    private final String title;
    private final String body;
    private final int notifyId;

    public ReceivedPushData(String u, String title, String body, int notifyId) {
        this.u = u;
        this.title = title;
        this.body = body;
        this.notifyId = notifyId;
    }

    public String getU() {
        return u;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public int getNotifyId() {
        return notifyId;
    }

    /**
     * The push info that the "u" payload carries, null without one.
     */
    public PushInfo getPushInfo() {
        return PushInfo.fromU(u);
    }
}

package com.ixriza.sdk.callback.push.bean;

/**
 * One push switch of the player: its type and status, 1 on and 0 off, as setPushSwitch sends them.
 */
public class PushSwitchInfo {
    private String type;
    private int status;
}

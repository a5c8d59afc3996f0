package com.ixriza.sdk.service.event;

/**
 * Posted on EventBus when the logged-in account's security password is turned on or off.
 */
public class SecurityPwdSwitchEvent {
}

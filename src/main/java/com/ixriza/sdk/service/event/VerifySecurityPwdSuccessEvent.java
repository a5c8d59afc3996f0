package com.ixriza.sdk.service.event;

/**
 * Posted on EventBus when the user has entered the right security password in the verify dialog.
 */
public class VerifySecurityPwdSuccessEvent {
}

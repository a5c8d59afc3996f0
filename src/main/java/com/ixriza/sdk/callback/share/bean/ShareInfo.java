package com.ixriza.sdk.callback.share.bean;

/**
 * What a share sends.
 */
public class ShareInfo {
}

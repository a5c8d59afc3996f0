package com.ixriza.sdk.callback.report;

/**
 * Hears the advertising strategy that a report platform answers; no platform in the SDK answers one.
 */
public interface OnAdvertisingStrategyListener {
}

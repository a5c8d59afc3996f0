package com.ixriza.sdk.component.logger;

/**
 * How soon a log goes out: HIGH at once, NORMAL in the next batch.
 */
public enum Priority {
    NORMAL, HIGH
}

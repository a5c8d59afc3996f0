// Stand-in for the Adjust SDK v4's log levels (see Adjust.java).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}

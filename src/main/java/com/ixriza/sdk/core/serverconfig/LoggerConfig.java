package com.ixriza.sdk.core.serverconfig;

/**
 * The remote logger's settings in the server config: which logs are on, and how many info logs
 * or how many seconds make a batch.
 */
public class LoggerConfig {
    private boolean errorEnable;
    private boolean infoEnable;
    private int loggerSize;
    private long loggerInterval;

    public boolean isErrorEnable() {
        return errorEnable;
    }

    public boolean isInfoEnable() {
        return infoEnable;
    }

    public int getLoggerSize() {
        return loggerSize;
    }

    public long getLoggerInterval() {
        return loggerInterval;
    }
}

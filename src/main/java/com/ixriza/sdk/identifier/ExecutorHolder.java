/*
 * The identifiers' background threads. A task may wait for another task on the same executor
 * (AdIdCache's timed fetch), so the pool adds a thread whenever all are busy. The threads are
 * daemons and end after a minute idle.
 */
package com.ixriza.sdk.identifier;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ExecutorHolder {
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ixriza-identifier");
        thread.setDaemon(true);
        return thread;
    });

    static ExecutorService getExecutor() {
        return executor;
    }
}

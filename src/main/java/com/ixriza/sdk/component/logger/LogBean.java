/*
 * One remote log. Gson writes its fields as the log's JSON; the priority and the LoggerDao row id
 * stay out of it. In the queue, HIGH beans come first, then beans in the order they were made.
 */
package com.ixriza.sdk.component.logger;

import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class LogBean implements Comparable<LogBean> {
    private static final Gson GSON = new Gson();
    private static final AtomicLong SEQUENCE = new AtomicLong();

    public transient Priority priority;
    /**
     * The bean's row in LoggerDao, 0 while it is not stored.
     */
    public transient long id;
    private final transient long sequence = SEQUENCE.incrementAndGet();

    /**
     * "error", "fatal" or "info".
     */
    String level;
    String tag;
    String event;
    String message;
    String errorCode;
    String errorMsg;
    Map<String, Object> extra;
    long time = System.currentTimeMillis();

    LogBean(Priority priority, String level, String tag) {
        this.priority = priority;
        this.level = level;
        this.tag = tag;
    }

    public static Gson getGson() {
        return GSON;
    }

    @Override
    public int compareTo(LogBean other) {
        if (priority != other.priority) {
            return priority == Priority.HIGH ? -1 : 1;
        }
        return Long.compare(sequence, other.sequence);
    }
}

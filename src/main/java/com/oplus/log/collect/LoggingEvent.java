/*
 * An immutable log record: every field is set once in the constructor and read through getters,
 * and the time is taken when the event is built.
 */
package com.oplus.log.collect;

/** One log line: tag, message, priority, thread, optional extra text and error, and when it was made. */
public class LoggingEvent {
    private final String tag;
    private final String message;
    private final int priority;
    private final String threadName;
    private final String extra;
    /**
     * May be null when the line has no error; the getter returns it as given.
     */
    private final Throwable throwable;
    /**
     * Field initializers run before the constructor body, so this holds the wall-clock
     * milliseconds at creation, not at formatting.
     */
    private final long timeStamp = System.currentTimeMillis();

    public LoggingEvent(String tag, String message, int priority, String threadName, String extra, Throwable throwable) {
        this.tag = tag;
        this.message = message;
        this.priority = priority;
        this.threadName = threadName;
        this.extra = extra;
        this.throwable = throwable;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    public int getPriority() {
        return priority;
    }

    public String getThreadName() {
        return threadName;
    }

    public String getExtra() {
        return extra;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}

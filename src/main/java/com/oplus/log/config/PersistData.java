/*
 * Data holder for settings that DynConfigManager reads from storage under its persisted-config
 * key, holding a queue size, a max log size and a times-per-day value. getCacheQueueSize reads the
 * queue size and raises it to at least 200.
 */
package com.oplus.log.config;

public class PersistData {
    private int queueSize;
    private int maxLogSize;
    private int timesPerDay;

    public int getQueueSize() {
        return queueSize;
    }

    public void setQueueSize(final int queueSize) {
        this.queueSize = queueSize;
    }

    public int getMaxLogSize() {
        return maxLogSize;
    }

    public void setMaxLogSize(final int maxLogSize) {
        this.maxLogSize = maxLogSize;
    }

    public int getTimesPerDay() {
        return timesPerDay;
    }

    public void setTimesPerDay(final int timesPerDay) {
        this.timesPerDay = timesPerDay;
    }
}

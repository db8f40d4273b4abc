/*
 * One hour slot inside a VideoSchedule, holding the hour, queue and free values as strings read by
 * Gson. VideoSchedule.setQueue finds a slot by comparing its hour string.
 */
package com.tortafen.ads.model;

import com.google.gson.annotations.SerializedName;

public class VideoScheduleHour {

    @SerializedName("hour")
    private String hour;

    @SerializedName("queue")
    private String queue;

    @SerializedName("free")
    private String free;

    public String getHour() {
        return this.hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getQueue() {
        return this.queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    public String getFree() {
        return this.free;
    }

    public void setFree(String free) {
        this.free = free;
    }

}

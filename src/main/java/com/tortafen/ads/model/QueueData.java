package com.tortafen.ads.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The ads due now: the day's schedule, the hour's slot and its two id lists, "queue" (counted
 * plays) and "free" (uncounted), each a comma-separated list of ad ids.
 */
public class QueueData {

    private String date;
    private String hour;
    private String queue;
    private String free;
    private VideoSchedule videoSchedule;
    private VideoScheduleHour videoScheduleHour;

    public void setDate(String date) {
        this.date = date;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public void setVideoSchedule(VideoSchedule videoSchedule) {
        this.videoSchedule = videoSchedule;
    }

    public void setVideoScheduleHour(VideoScheduleHour videoScheduleHour) {
        this.videoScheduleHour = videoScheduleHour;
    }

    /** The queue ids in random order, or null without a queue. */
    public Iterator<String> getQueueShuffle() {
        return shuffle(queue);
    }

    /** The free ids in random order, or null without any. */
    public Iterator<String> getFreeShuffle() {
        return shuffle(free);
    }

    private static Iterator<String> shuffle(String ids) {
        if (ids == null || ids.trim().isEmpty()) {
            return null;
        }
        List<String> list = new ArrayList<>(Arrays.asList(ids.trim().split("\\s*,\\s*")));
        Collections.shuffle(list);
        return list.iterator();
    }
}

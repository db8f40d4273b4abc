/*
 * One day of the video schedule, deserialized by Gson from year, month and day strings plus a list
 * of hour slots under the key "hour". setQueue writes a queue value into the slots whose hour
 * string matches.
 */
package com.tortafen.ads.model;

import com.google.gson.annotations.SerializedName;
import com.tortafen.ads.utils.UtilityApi;

import java.util.ArrayList;

public class VideoSchedule {

    @SerializedName("year")
    private String year;

    @SerializedName("month")
    private String month;

    @SerializedName("day")
    private String day;

    /**
     * This field is public, and getHourList returns this same list object, so changes through
     * either are shared.
     */
    @SerializedName("hour")
    public ArrayList<VideoScheduleHour> videoScheduleHour;

    public ArrayList<VideoScheduleHour> getHourList() {
        return this.videoScheduleHour;
    }

    public String getYear() {
        return this.year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return this.month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return this.day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    /**
     * Does nothing when the list is null or empty or either argument is empty. Every matching slot
     * is updated, not just the first: two slots with hour "09" both receive the new queue.
     */
    public void setQueue(String hour, String queue) {
        if(this.videoScheduleHour != null && this.videoScheduleHour.size() > 0 && UtilityApi.checkStringNotEmpty(hour) && UtilityApi.checkStringNotEmpty(queue)) {
            for(int i = 0; i < this.videoScheduleHour.size(); i++) {
                if(this.videoScheduleHour.get(i).getHour().equals(hour)) {
                    this.videoScheduleHour.get(i).setQueue(queue);
                }
            }
        }
    }
}

/*
 * Models one vehicle push-history entry: a track id, an event time in epoch seconds and a vehicle
 * status code. An instance is filled from a JSONObject, through the no-argument constructor and
 * setters, or from a Parcel via CREATOR, and the Gson annotations name the JSON keys. The two
 * Context-taking methods turn the raw values into display text: a GMT+8 time string built from a
 * resource pattern, and a status label picked from resource strings.
 */
package com.tortafen.lib.telematics.model.push;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tortafen.internetofvehiclesdk.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class PushHistoryInfo implements Parcelable {

    /**
     * These are the status codes that getVehicleStatusString recognises. Every other value,
     * including the 0 that optInt returns for a missing key, maps to the not-defined text.
     */
    private static final int CAR_START = 2;
    private static final int CAR_UNKNOWN_MOVE = 3;

    @Expose
    @SerializedName("trackid")
    private long trackid;
    @Expose
    @SerializedName("epochtime")
    private long epochtime;
    @Expose
    @SerializedName("vehiclestatus")
    private Integer vehiclestatus;

    public PushHistoryInfo(JSONObject jsonObject) {
        parsingJson(jsonObject);
    }

    private void parsingJson(JSONObject jsonObject) throws IllegalArgumentException {
        if (jsonObject == null) throw new IllegalArgumentException("jsonObject is null");

        trackid = jsonObject.optLong("trackid");
        epochtime = jsonObject.optLong("epochtime");
        vehiclestatus = jsonObject.optInt("vehiclestatus");
    }

    /**
     * Empty constructor
     */
    public PushHistoryInfo() {
    }

    public long getTrackid() {
        return trackid;
    }

    /**
     * The Integer is unboxed and widened to long, so a null argument throws NullPointerException.
     */
    public void setTrackid(Integer trackid) {
        this.trackid = trackid;
    }

    public long getEpochtime() {
        return epochtime;
    }

    /**
     * epochtime is in seconds and Date takes milliseconds, hence the multiplication by 1000: 60
     * becomes 60000 ms. The zone is fixed to GMT+8, so the output does not depend on the device's
     * zone.
     */
    public String getEpochtimeString(Context context) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.car_push_time));
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String time = dateFormat.format(
                new Date(epochtime * 1000L));

        return time;
    }

    public void setEpochtime(Integer epochtime) {
        this.epochtime = epochtime;
    }

    public Integer getVehiclestatus() {
        return vehiclestatus;
    }

    public String getVehicleStatusString(Context context) {
        String result;
        // Switching on the Integer unboxes it, so vehiclestatus must be set before this is called.
        // The no-argument constructor leaves it null.
        switch (vehiclestatus) {
            case CAR_START:
                result = context.getString(R.string.car_push_start);
                break;
            case CAR_UNKNOWN_MOVE:
                result = context.getString(R.string.car_push_unknown_move);
                break;
            default:
                result = context.getString(R.string.car_push_not_defined);
        }
        return result;
    }

    public void setVehiclestatus(Integer vehiclestatus) {
        this.vehiclestatus = vehiclestatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue boxes the two longs as Long and the status as Integer, which is why
        // createFromParcel casts to Long, Long, Integer in that same order.
        dest.writeValue(trackid);
        dest.writeValue(epochtime);
        dest.writeValue(vehiclestatus);
    }

    public static final Creator<PushHistoryInfo> CREATOR = new Creator<PushHistoryInfo>() {
        @Override
        public PushHistoryInfo createFromParcel(Parcel in) {
            PushHistoryInfo instance = new PushHistoryInfo();
            instance.trackid = ((Long) in.readValue((Integer.class.getClassLoader())));
            instance.epochtime = ((Long) in.readValue((Integer.class.getClassLoader())));
            instance.vehiclestatus = ((Integer) in.readValue((Integer.class.getClassLoader())));
            return instance;
        }

        @Override
        public PushHistoryInfo[] newArray(int size) {
            return new PushHistoryInfo[size];
        }
    };
}

/*
 * Holds one point of a car track: heading angle, time in epoch seconds, latitude, longitude, speed
 * and a vehicle status code. Points come from a JSONObject, from the no-argument constructor plus
 * setters, or from a Parcel through CREATOR, and the Gson annotations name the JSON keys.
 * writeToParcel writes every field with writeValue, and CREATOR reads them back in the same order
 * with matching casts, so the two must change together. adjustEpochtimeFormat turns the point's
 * time into display text.
 */
package com.tortafen.lib.telematics.model.tracking;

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

/**
 * Object for getting car tracking from api.
 */
public class CarTrackingDetail implements Parcelable {

    public static Integer VEHICLES_STATUS_ACC_OFF = 0;
    public static Integer VEHICLES_STATUS_USING = 1;
    public static Integer VEHICLES_STATUS_ACC_ON = 2;
    public static Integer VEHICLES_STATUS_MONITOR_MODE = 3;
    public static Integer VEHICLES_STATUS_GPS_POS = 7;

    @Expose
    @SerializedName("angle")
    private Integer angle;
    @Expose
    @SerializedName("epochtime")
    private long epochtime;
    @Expose
    @SerializedName("lat")
    private Double lat;
    @Expose
    @SerializedName("lon")
    private Double lon;
    @Expose
    @SerializedName("speed")
    private Integer speed;
    @Expose
    @SerializedName("vehiclestatus")
    private Integer vehiclestatus;

    public Integer getAngle() {
        return angle;
    }

    public void setAngle(Integer angle) {
        this.angle = angle;
    }

    public long getEpochtime() {
        return epochtime;
    }

    /**
     * Multiplies seconds by 1000 for Date and formats with the date_format_car_tracking_start
     * pattern in fixed GMT+8. For example, epochtime 60 becomes Date(60000), one minute after the
     * epoch, which is 08:01 in that zone.
     */
    public String adjustEpochtimeFormat(Context ctx) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(ctx.getString(R.string.date_format_car_tracking_start));
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String time = dateFormat.format(
                new Date(epochtime * 1000L));

        return time;
    }

    public void setEpochtime(long epochtime) {
        this.epochtime = epochtime;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public Integer getVehiclestatus() {
        return vehiclestatus;
    }

    public void setVehiclestatus(Integer vehiclestatus) {
        this.vehiclestatus = vehiclestatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(angle);
        // epochtime is a primitive long, so writeValue boxes it as Long, and CREATOR must cast it
        // back to Long, not Integer.
        dest.writeValue(epochtime);
        dest.writeValue(lat);
        dest.writeValue(lon);
        dest.writeValue(speed);
        dest.writeValue(vehiclestatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves the boxed fields null and epochtime 0. CREATOR starts from this object before it
     * reads the parcel.
     */
    public CarTrackingDetail() {

    }

    public CarTrackingDetail(JSONObject jsonObject) {
        parsingJson(jsonObject);
    }

    private void parsingJson(JSONObject jsonObject) throws IllegalArgumentException {
        if (jsonObject == null) throw new IllegalArgumentException("jsonObject is null");
        angle = jsonObject.optInt("angle");
        epochtime = jsonObject.optLong("epochtime");
        // optDouble yields NaN for a missing or non-numeric value, while optInt and optLong yield
        // 0. A point without coordinates therefore holds NaN for lat and lon.
        lat = jsonObject.optDouble("lat");
        lon = jsonObject.optDouble("lon");
        speed = jsonObject.optInt("speed");
        vehiclestatus = jsonObject.optInt("vehiclestatus");
    }

    public static final Creator<CarTrackingDetail> CREATOR = new Creator<CarTrackingDetail>() {
        @Override
        public CarTrackingDetail createFromParcel(Parcel in) {
            CarTrackingDetail instance = new CarTrackingDetail();
            // A boxed field written as null comes back as null, because writeValue records the
            // null and readValue returns it.
            instance.angle = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.epochtime = ((Long) in.readValue((Integer.class.getClassLoader())));
            instance.lat = ((Double) in.readValue((Double.class.getClassLoader())));
            instance.lon = ((Double) in.readValue((Double.class.getClassLoader())));
            instance.speed = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.vehiclestatus = ((Integer) in.readValue((Integer.class.getClassLoader())));
            return instance;
        }

        @Override
        public CarTrackingDetail[] newArray(int size) {
            return new CarTrackingDetail[size];
        }
    };
}

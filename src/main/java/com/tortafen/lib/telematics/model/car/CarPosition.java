/*
 * Represents one reported vehicle position: coordinates, speed, heading angle, epoch time and a
 * status code. A hardware key and a reverse-geocode result can be attached after creation. Gson
 * fills the annotated fields, while the Parcel constructor and writeToParcel carry only the six
 * numeric fields in one shared order, so hardwareKey and the location result are lost across a
 * parcel. The coordinate getters normalize values that arrive scaled by one million, and getLatLng
 * builds on them. The geocode result is kept only when it is successful, and its readers go
 * through checkLocationQueryResult.
 */
package com.tortafen.lib.telematics.model.car;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.tortafen.lib.telematics.model.Geocoder.LocationQueryResult;

public class CarPosition implements Parcelable {
    static String TAG = "CarPosition";

    @SerializedName("lat")
    double lat;

    @SerializedName("lon")
    double lon;

    @SerializedName("speed")
    int speed;

    @SerializedName("angle")
    int angle;

    @SerializedName("epochtime")
    public long epochtime;

    @SerializedName("vehiclestatus")
    public int vehiclestatus;

    String hardwareKey;

    /**
     * Stays null until setLocationQueryResult receives a successful result, and later null or
     * failed results leave the previous one in place.
     */
    LocationQueryResult mLocationQueryResult;

    public CarPosition() {

    }

    public CarPosition(double lat, double lon, int speed, int angle, long epochtime, int trackid, int vehiclestatus) {
        this.lat = lat;
        this.lon = lon;
        this.speed = speed;
        this.angle = angle;
        this.epochtime = epochtime;
        this.vehiclestatus = vehiclestatus;
    }

    //**********Parcelable*************
    public CarPosition(Parcel parcel) {
        this.lat = parcel.readDouble();
        this.lon = parcel.readDouble();
        this.speed = parcel.readInt();
        this.angle = parcel.readInt();
        this.epochtime = parcel.readLong();
        this.vehiclestatus = parcel.readInt();

    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getSpeed() {
        return this.speed;
    }

    public int getVehicleStatus() {
        return vehiclestatus;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLat() {
        // Values above 1000 are taken as millionths of a degree, so 25033000 becomes 25.033, while
        // values at or below 1000, negatives included, are returned unchanged.
        return (lat > 1000) ? (lat / 1000000) : lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLon() {
        // Same scaling rule as getLat, so a stored 121565000 reads back as 121.565.
        return (lon > 1000) ? (lon / 1000000) : lon;
    }

    /*
       * 這個描述目前包含物件的 Parcelable 物件的種類描述。
       * @return 描述種類
        */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
       * 將此物件的資料物件扁平化寫入至給定的 Parcel。
       *
       * @param dest 要寫入此物件的 Parcel。
       * @param flags 如何寫入此物件的加註說明。如果
       * 這個物件會回傳做為 value Parcelable.describeContents()，
       * Parcelable.PARCELABLE_WRITE_RETURN_VALUE 旗標
        */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly: two doubles, two ints, a
        // long, then an int.
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lon);
        dest.writeInt(this.speed);
        dest.writeInt(this.angle);
        dest.writeLong(this.epochtime);
        dest.writeInt(this.vehiclestatus);
    }

    public static final Parcelable.Creator<CarPosition> CREATOR = new Parcelable.Creator<CarPosition>() {

        @Override
        public CarPosition createFromParcel(Parcel in) {
            return new CarPosition(in);
        }

        @Override
        public CarPosition[] newArray(int size) {
            return new CarPosition[size];
        }
    };

    public int getAngle() {
        return angle;
    }

    public com.google.android.gms.maps.model.LatLng getLatLng() {
        // Uses getLat and getLon, so values stored as microdegrees are scaled down here.
        com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(getLat(), getLon());

        return latLng;
    }

    public long getEpochTime() {
        return epochtime;
    }


    public void setHardwareKey(String key) {
        this.hardwareKey = key;
    }

    public String getHardwareKey() {
        return hardwareKey;
    }

    public void setLocationQueryResult(Context context, LocationQueryResult result) {
        if (result != null) {
            if (result.isSuccess()) {
                this.mLocationQueryResult = result;
            }
        }
    }

    /**
     * Returns true only for a stored, successful result; getLocationQueryResult and
     * getRoadNameByLocationQueryResult both check this and return null otherwise.
     */
    public boolean checkLocationQueryResult() {
        if (this.mLocationQueryResult != null) {
            if (this.mLocationQueryResult.isSuccess()) {
                return true;
            }
        }

        return false;
    }

    /*
       * return LocationQueryResult
        */
    public LocationQueryResult getLocationQueryResult() {
        if (checkLocationQueryResult()) {
            return this.mLocationQueryResult;
        }
        return null;
    }

    /*
    * return RoadName
     */
    public String getRoadNameByLocationQueryResult() {
        // Null means no successful geocode result is held, and a held result yields whatever its
        // getRoadName returns.
        String roadName = null;

        if (checkLocationQueryResult()) {
            roadName = this.mLocationQueryResult.getRoadName();
        }

        return roadName;
    }

}

/*
 * Describes one recorded car trip by its track id, latest epoch, point count and type, plus a
 * distance that only setDist supplies. Objects come from a JSONObject or a Parcel, and neither
 * source carries the distance. The track id also serves as the trip's start time: getPathTime
 * measures the span up to mMaxEpoch, and getDateInfo passes both values to UtilityApi for display.
 */
package com.tortafen.lib.telematics.model.tracking;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.api.utility.UtilityApi;

import org.json.JSONObject;

/**
 * 車子歷史/即時軌跡id物件
 */
public class CarTrackingId implements Parcelable {

    protected static String TAG = CarTrackingId.class.getSimpleName();

    long mTrackid;
    long mMaxEpoch;
    int mCount;
    int mType;
    /**
     * TYPE_HISTORY is the only static one of these, so TYPE_DAY and TYPE_BOTH can only be read
     * through an instance.
     */
    public Integer TYPE_DAY = 1;
    public static Integer TYPE_HISTORY = 2;
    public Integer TYPE_BOTH = 3;
    /**
     * mDist is neither parsed nor parcelled. It stays 0.0 after construction from JSON, and after
     * a parcel round trip, until setDist runs.
     */
    double mDist;

    public CarTrackingId(JSONObject jsonObject) {
        parsingJson(jsonObject);
    }

    private void parsingJson(JSONObject jsonObject) throws IllegalArgumentException {
        if (jsonObject == null) throw new IllegalArgumentException("jsonObject is null");

        mTrackid = jsonObject.optLong("trackid");
        mMaxEpoch = jsonObject.optLong("maxEpoch");
        mCount = jsonObject.optInt("count");
        mType = jsonObject.optInt("type");
    }

    public long getTrackid() {
        return mTrackid;
    }

    public void setTrackid(long trackid) {
        this.mTrackid = trackid;
    }

    public long getMaxEpoch() {
        return mMaxEpoch;
    }

    public double getDist() {
        return mDist;
    }

    public void setDist(double dist) {
        mDist = dist;
    }
    public int getCount() {
        return mCount;
    }

    public String getDateInfo(Context context) {
        return UtilityApi.adjustCarTrackingIdTimeFormat(context, mTrackid, mMaxEpoch);
    }

    public String getPathTime(Context context) {
        // The span is the latest epoch minus the track id: trackid 1000 and maxEpoch 1600 pass 600
        // to the formatter. A maxEpoch below the trackid gives a negative span.
        long time = mMaxEpoch - mTrackid;
        return UtilityApi.adjustCarPathTimeFormat(context, time);
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: two longs, then two ints.
        dest.writeLong(mTrackid);
        dest.writeLong(mMaxEpoch);
        dest.writeInt(mCount);
        dest.writeInt(mType);
    }

    protected CarTrackingId(Parcel in) {
        mTrackid = in.readLong();
        mMaxEpoch = in.readLong();
        mCount = in.readInt();
        mType = in.readInt();
    }

    public static final Creator<CarTrackingId> CREATOR = new Creator<CarTrackingId>() {
        @Override
        public CarTrackingId createFromParcel(Parcel in) {
            return new CarTrackingId(in);
        }

        @Override
        public CarTrackingId[] newArray(int size) {
            return new CarTrackingId[size];
        }
    };
}

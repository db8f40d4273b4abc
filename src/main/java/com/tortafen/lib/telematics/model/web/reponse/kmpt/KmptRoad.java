/*
 * Models a road entry parsed from a JSON object, holding a name, a string id and an integer road
 * id, and carries it between Android components as a Parcelable. The nested Builder turns a JSON
 * array into a list by building one entry per element. Any element that cannot be read as an
 * object is skipped after its stack trace is printed.
 */
package com.tortafen.lib.telematics.model.web.reponse.kmpt;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KmptRoad implements Parcelable {

    public static final Creator<KmptRoad> CREATOR = new Creator<KmptRoad>() {
        @Override
        public KmptRoad createFromParcel(Parcel in) {
            return new KmptRoad(in);
        }

        @Override
        public KmptRoad[] newArray(int size) {
            return new KmptRoad[size];
        }
    };

    String mName;
    String mId;
    int mRoadId;

    /**
     * The keys are read in order, so a missing "name" leaves all three fields at their defaults
     * (null, null, 0). A missing "road_Id" keeps name and id but leaves road id at 0. The
     * exception is printed, not rethrown, so a partly filled object is still returned.
     */
    public KmptRoad(JSONObject kmptJsonObject) {
        super();
        try {
            mName = kmptJsonObject.getString("name");
            mId = kmptJsonObject.getString("id");
            mRoadId = kmptJsonObject.getInt("road_Id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public KmptRoad(String name, String id, int roadId) {
        mName = name;
        mId = id;
        mRoadId = roadId;
    }

    /**
     * The fields are read in the same order writeToParcel writes them: name, id, road id. Changing
     * one order without the other misaligns the fields.
     */
    public KmptRoad(Parcel parcel) {
        mName = parcel.readString();
        mId = parcel.readString();
        mRoadId = parcel.readInt();
    }

    public String getName() {
        return mName;
    }

    public String getId() {
        return mId;
    }

    public int getRoadId() {
        return mRoadId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mId);
        dest.writeInt(mRoadId);
    }

    public static class Builder {

        /**
         * An empty array gives an empty list. A null array throws NullPointerException at
         * length(). The result can be shorter than the input, because failed elements are dropped.
         */
        public static ArrayList<KmptRoad> create(JSONArray jsonPlusJsonArray_Road) {
            ArrayList<KmptRoad> kmptRoadList = new ArrayList<KmptRoad>();

            int size = jsonPlusJsonArray_Road.length();
            for (int i = 0; i < size; i++) {
                try {
                    JSONObject kmptJsonObject = jsonPlusJsonArray_Road.getJSONObject(i);
                    KmptRoad kmptRoad = new KmptRoad(kmptJsonObject);
                    kmptRoadList.add(kmptRoad);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return kmptRoadList;
        }
    }

}

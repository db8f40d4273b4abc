/*
 * Models a route entry with a route id, a direction type code and a road id, parsed from JSON or
 * rebuilt from a Parcel. The Builder turns a JSON array into a list, skipping elements that cannot
 * be read as objects. isDirectionTopDown classifies the type code, and setType lets callers fill
 * it in on instances made with the no-argument constructor.
 */
package com.tortafen.lib.telematics.model.web.reponse.kmpt;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KmptRoute implements Parcelable {

    public static final Creator<KmptRoute> CREATOR = new Creator<KmptRoute>() {
        @Override
        public KmptRoute createFromParcel(Parcel in) {
            return new KmptRoute(in);
        }

        @Override
        public KmptRoute[] newArray(int size) {
            return new KmptRoute[size];
        }
    };

    int mRouteId;
    String mType;
    int mRoadId;

    /**
     * The keys are read in order, so a missing "route_Id" leaves every field at its default. A
     * missing "type" keeps the route id but leaves type null and road id 0. The error is printed,
     * not rethrown.
     */
    public KmptRoute(JSONObject kmptJsonObject) {
        super();
        try {
            mRouteId = kmptJsonObject.getInt("route_Id");
            mType = kmptJsonObject.getString("type");
            mRoadId = kmptJsonObject.getInt("road_Id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The read order must match writeToParcel: route id, type, road id.
     */
    public KmptRoute(Parcel in) {
        mRouteId = in.readInt();
        mType = in.readString();
        mRoadId = in.readInt();
    }

    /**
     * Leaves route id and road id at 0 and type null until setType is called.
     */
    public KmptRoute() {

    }

    public int getRouteId() {
        return mRouteId;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type){ mType = type;}

    public int getRoadId() {
        return mRoadId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRouteId);
        dest.writeString(mType);
        dest.writeInt(mRoadId);
    }

    /**
     * Exact, case-sensitive match: "S" and "N" give true, while "s", "E", an empty string and null
     * give false.
     */
    public boolean isDirectionTopDown() {
        if (mType != null && !mType.isEmpty()) {
            if (mType.equals("S") || mType.equals("N")) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {

        /**
         * An empty array gives an empty list, and an element that fails getJSONObject is dropped,
         * so the list can be shorter than the array.
         */
        public static ArrayList<KmptRoute> create(JSONArray jsonPlusJsonArray_Road) {
            ArrayList<KmptRoute> kmptRoadList = new ArrayList<KmptRoute>();

            int size = jsonPlusJsonArray_Road.length();
            for (int i = 0; i < size; i++) {
                try {
                    JSONObject kmptJsonObject = jsonPlusJsonArray_Road.getJSONObject(i);
                    KmptRoute kmptRoad = new KmptRoute(kmptJsonObject);
                    kmptRoadList.add(kmptRoad);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return kmptRoadList;
        }
    }

}

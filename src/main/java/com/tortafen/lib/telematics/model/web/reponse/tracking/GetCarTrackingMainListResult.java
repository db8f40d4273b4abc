/*
 * Collects one CarTrackingId per object in the response array and hands them out sorted by track
 * id. Parsing keeps array order. The sort happens inside getDataList on the stored list itself, so
 * every call reorders mData in place and returns that same list rather than a copy.
 */
package com.tortafen.lib.telematics.model.web.reponse.tracking;

import com.tortafen.lib.telematics.model.BaseWebResponseData;
import com.tortafen.lib.telematics.model.tracking.CarTrackingId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCarTrackingMainListResult extends BaseWebResponseData {

    static String TAG="GetCarTrackingMainListResult";

    public GetCarTrackingMainListResult(String data) {
        super(data);
    }

    ArrayList<CarTrackingId> mData;
    @Override
    public void parsingData(JSONArray jsonResult) {
        // A new list is made per parse; elements that fail to read are printed and skipped.
        mData=new ArrayList<>();
        for (int i=0;i<jsonResult.length();i++){
            try {
                JSONObject jsonObject=jsonResult.getJSONObject(i);
                CarTrackingId carTrackingId=new CarTrackingId(jsonObject);
                mData.add(carTrackingId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<CarTrackingId> getDataList(){

        if (mData==null)return null;

        // newest track id first
        Collections.sort(mData, new Comparator<CarTrackingId>() {
            @Override
            public int compare(CarTrackingId trackingId_01, CarTrackingId trackingId_02) {
                // The arguments are swapped to get descending order: ids 5, 9, 7 come out as 9, 7,
                // 5. Long.compare avoids the overflow a subtraction of longs could give.
                return Long.compare(trackingId_02.getTrackid(), trackingId_01.getTrackid());
            }
        });
        return mData;
    }



}

/*
 * Turns each object of the response array into a CarTrackingDetail, keeping array order, and
 * returns them through getDataList.
 */
package com.tortafen.lib.telematics.model.web.reponse.tracking;

import com.tortafen.lib.telematics.model.BaseWebResponseData;
import com.tortafen.lib.telematics.model.tracking.CarTrackingDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCarTrackingDetailResult extends BaseWebResponseData{

    ArrayList< CarTrackingDetail> mList;


    public GetCarTrackingDetailResult(String data) {
        super(data);

    }

    @Override
    public void parsingData(JSONArray jsonResult) {
        // A fresh list is made on each call, so reparsing replaces the entries rather than
        // appending. Before any parse, getDataList returns null.
        mList=new ArrayList<>();
        for (int i=0;i<jsonResult.length();i++){
            try {
                JSONObject jsonObject=jsonResult.getJSONObject(i);
                CarTrackingDetail carTrackingId=new CarTrackingDetail(jsonObject);
                mList.add(carTrackingId);
            } catch (JSONException e) {
                // An element that is not an object is printed and skipped.
                e.printStackTrace();
            }
        }

    }

    public ArrayList< CarTrackingDetail> getDataList(){
        return mList;
    }

}

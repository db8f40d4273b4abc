/*
 * Holds a road lookup response split into two directions. parsingData reads the first array
 * element as the positive-direction info and the second as the reverse one, and KmptRoadInfo
 * parses each into a route id and a node list. The getters return those objects, or null when
 * parsing did not set them. Only the String constructor keeps the raw response text, so
 * getRawWebData returns null for objects built from a JSONObject.
 */
package com.tortafen.lib.telematics.model.web.reponse.kmpt;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KmptRoadByRoudIdMainResult extends BaseWebResponseData {

    KmptRoadInfo mKmptPositiveRoadInfo;
    KmptRoadInfo mKmptReverseRoadInfo;

    String mRawWebData;

    public KmptRoadByRoudIdMainResult(String kmptJsonObject) {
        super(kmptJsonObject);
        mRawWebData = kmptJsonObject;
    }

    public KmptRoadByRoudIdMainResult(JSONObject kmptJsonObject) {
        super(kmptJsonObject);
    }

    /**
     * Returns 0f when the text cannot be parsed as a float. For example, "12.5" gives 12.5f and
     * "12km" gives 0f.
     */
    float convertFloat(String text) {
        float result = 0f;
        try {
            result = Float.valueOf(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void parsingData(JSONArray _jsonResult) {
        JSONObject roadIdInfoPositiveObject, roadIdInfoReverseObject;

        // With a one-element array, the positive info is set and the reverse info stays null,
        // because getJSONObject(1) throws only after the first assignment.
        try {
            roadIdInfoPositiveObject = _jsonResult.getJSONObject(0);
            mKmptPositiveRoadInfo = new KmptRoadInfo(roadIdInfoPositiveObject);

            roadIdInfoReverseObject = _jsonResult.getJSONObject(1);
            mKmptReverseRoadInfo = new KmptRoadInfo(roadIdInfoReverseObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check keeps callers from failing when parsing never ran or threw before this
     * direction was set.
     */
    public ArrayList<KmptNodeByRouteIdResult> getPositiveRouteList() {
        return mKmptPositiveRoadInfo == null ? null : mKmptPositiveRoadInfo.getRouteList();
    }

    public ArrayList<KmptNodeByRouteIdResult> getReverseRouteList() {
        return mKmptReverseRoadInfo == null ? null : mKmptReverseRoadInfo.getRouteList();
    }

    public KmptRoadInfo getPositiveRoute() {
        return mKmptPositiveRoadInfo;
    }

    public KmptRoadInfo getReverseRoute() {
        return mKmptReverseRoadInfo;
    }

    public String getRawWebData() {
        return mRawWebData;
    }
}

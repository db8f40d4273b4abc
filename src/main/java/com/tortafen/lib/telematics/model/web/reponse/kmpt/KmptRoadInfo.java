/*
 * Parses one direction of a road response into a route id, kept as text, and a list of nodes built
 * by KmptNodeByRouteIdResult.Builder.
 */
package com.tortafen.lib.telematics.model.web.reponse.kmpt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KmptRoadInfo {

    String mRouteId;
    ArrayList<KmptNodeByRouteIdResult> mKmptRouteList;

    public KmptRoadInfo(JSONObject jsonObject) {

        // optInt returns 0 for a missing or non-numeric value, so an absent "route_id" is stored
        // as "0".
        mRouteId = String.valueOf(jsonObject.optInt("route_id"));

        // A missing "NodeList" yields an empty route list.
        JSONArray jsonArrayNodeList = jsonObject.optJSONArray("NodeList");
        mKmptRouteList = jsonArrayNodeList != null
                ? KmptNodeByRouteIdResult.Builder.create(jsonArrayNodeList)
                : new ArrayList<KmptNodeByRouteIdResult>();
    }

    public ArrayList<KmptNodeByRouteIdResult> getRouteList() {
        return mKmptRouteList;
    }

    public String getRouteId() {
        return mRouteId;
    }
}

package com.tortafen.lib.telematics.model.web.reponse.kmpt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "route_id" is read with optInt, so a missing id becomes the string "0", not null.
 */
public class KmptRoadInfo {

    String mRouteId;
    ArrayList<KmptNodeByRouteIdResult> mKmptRouteList;

    public KmptRoadInfo(JSONObject jsonObject) {

        mRouteId = String.valueOf(jsonObject.optInt("route_id"));

        // A missing "NodeList" passes null to the builder.
        JSONArray jsonArrayNodeList = jsonObject.optJSONArray("NodeList");
        mKmptRouteList = KmptNodeByRouteIdResult.Builder.create(jsonArrayNodeList);
    }

    public ArrayList<KmptNodeByRouteIdResult> getRouteList() {
        return mKmptRouteList;
    }

    public String getRouteId() {
        return mRouteId;
    }
}

/*
 * Reads the Road and Route arrays from the first result object and turns each one into a list
 * through its Builder. The static helper then looks up a road's direction in a route list.
 */
package com.tortafen.lib.telematics.model.web.reponse.kmpt;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetKmptRoadResult extends BaseWebResponseData {
	
	ArrayList<KmptRoad> mKmptRoadList;
	ArrayList<KmptRoute> mKmptRouteList;
	
	public GetKmptRoadResult(String jsonData) {
		super(jsonData);
	}
	
	public GetKmptRoadResult(JSONObject jsonData) {
		super(jsonData);
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {
		JSONArray jsonPlusJsonArray;
		JSONObject jsonResult;
		
		try {
			jsonResult = _jsonResult.getJSONObject(0);
			// Road is read before Route inside one try. If Road is missing, neither list is set.
			// If only Route is missing, the road list is set and the route list stays null.
			jsonPlusJsonArray = jsonResult.getJSONArray("Road");
			mKmptRoadList = KmptRoad.Builder.create(jsonPlusJsonArray);
			
			jsonPlusJsonArray = jsonResult.getJSONArray("Route");
			mKmptRouteList = KmptRoute.Builder.create(jsonPlusJsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<KmptRoad> getKmptRoadList() {
		return mKmptRoadList;
	}
	
	public ArrayList<KmptRoute> getKmptRouteList() {
		return mKmptRouteList;
	}
	
	/**
	 * Judge either up-down line or left-right line by roadId.
	 * @return True, up-down; false, left-right.
	 */
	public static boolean findTopDownOrLeftRightByRoadId(ArrayList<KmptRoute> kmptRouteLists, int roadId) {
		// The first route with a matching roadId decides the answer. For example, with routes (5,
		// top-down) and (5, left-right), asking for 5 gives true. A null list or no match returns
		// false, which is the same answer as left-right.
		boolean topDown = false;
		
		if (kmptRouteLists != null) {
			for (KmptRoute kmptRoute : kmptRouteLists) {
				if (roadId == kmptRoute.getRoadId()) {
					topDown = kmptRoute.isDirectionTopDown();
					break;
				}
			}
		}
		
		return topDown;
	}
}

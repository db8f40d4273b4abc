/*
 * Builds a request body keyed by route id. The constructor converts the int id to text once.
 * getJsonResult sends that text under RouteID in the one object of input_datas, and getRouteId
 * hands the same text back.
 */
package com.tortafen.lib.telematics.model.web.request.kmpt;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class KmptNode extends BaseWebPostData {
	
	String mRouteId;
	
	public KmptNode(int routeId) {
		// Converting here fixes the JSON type as a string. For example, 8 is sent as
		// "RouteID":"8".
		this.mRouteId = String.valueOf(routeId);
	}
	
	@Override
	public String getJsonResult() {
		String result = null;
		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			{
				jsonText.key("input_code").value(mPassCode);
				
				jsonText.key("input_datas");
				{
					jsonText.array();
					jsonText.object();
					{
						jsonText.key("RouteID").value(mRouteId);
					}
					jsonText.endObject();
					jsonText.endArray();
				}
			}
			jsonText.endObject();

			result = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns the decimal text made in the constructor, not the original int.
	 */
	public String getRouteId() {
		return this.mRouteId;
	}
}

/*
 * Builds a request body keyed by road id. The constructor converts the int id to text,
 * getJsonResult sends it under RoadID in the single object of input_datas, and getRoadId returns
 * that same text.
 */
package com.tortafen.lib.telematics.model.web.request.kmpt;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class KmptRoadId extends BaseWebPostData {
	
	String mRoadId;
	
	public KmptRoadId(int roadId) {
		// Because the id is stored as text, it is sent quoted. For example, 120 becomes
		// "RoadID":"120".
		this.mRoadId = String.valueOf(roadId);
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
						jsonText.key("RoadID").value(mRoadId);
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
	 * Returns the decimal string built in the constructor.
	 */
	public String getRoadId() {
		return this.mRoadId;
	}
}

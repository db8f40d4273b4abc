/*
 * Turns a response array into a list of RescueInfo objects, one per JSON object element, and
 * returns that list from getResults. Each parsingData call builds a new list, and getResults
 * returns null until parsingData has run.
 */
package com.tortafen.lib.telematics.model.web.reponse.rescue;

import com.tortafen.lib.telematics.model.BaseWebResponseData;
import com.tortafen.lib.telematics.model.rescue.RescueInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarAssistanceResult extends BaseWebResponseData {

	ArrayList<RescueInfo> mDatas;

	public CarAssistanceResult(String data) {
		super(data);
	}

	@Override
	public void parsingData(JSONArray _jsonResult)
	{
		mDatas = new ArrayList<RescueInfo>();
		
		int size = _jsonResult.length();
		for(int i = 0; i < size; i++)
		{
			try
			{
				JSONObject jsonObject = _jsonResult.getJSONObject(i);
				RescueInfo reservedPoiInfo = new RescueInfo(jsonObject);
				mDatas.add(reservedPoiInfo);
			}
			catch (JSONException e)
			{
				// An element that is not a JSON object is skipped after logging, so the list can
				// be shorter than the array.
				e.printStackTrace();
			}
		}
	}
	
	public ArrayList<RescueInfo> getResults()
	{
		return mDatas;
	}
}

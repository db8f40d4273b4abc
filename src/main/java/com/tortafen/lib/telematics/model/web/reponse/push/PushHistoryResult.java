/*
 * Turns a push-history response array into a list of PushHistoryInfo objects, one per JSON object
 * element, and exposes it through getData. Each parsingData call builds a new list, and getData
 * returns null until parsingData has run.
 */
package com.tortafen.lib.telematics.model.web.reponse.push;

import com.tortafen.lib.telematics.model.BaseWebResponseData;
import com.tortafen.lib.telematics.model.push.PushHistoryInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushHistoryResult extends BaseWebResponseData {

	ArrayList<PushHistoryInfo> mData;

	public PushHistoryResult(String data) {
		super(data);
	}

	@Override
	public void parsingData(JSONArray jsonResult)
	{
		mData = new ArrayList<PushHistoryInfo>();
		
		int size = jsonResult.length();
		for(int i = 0; i < size; i++)
		{
			try
			{
				JSONObject jsonObject = jsonResult.getJSONObject(i);
				PushHistoryInfo pushHistoryInfo = new PushHistoryInfo(jsonObject);
				mData.add(pushHistoryInfo);
			}
			catch (JSONException e)
			{
				// An element that is not a JSON object is skipped after logging, so the list can
				// be shorter than the array.
				e.printStackTrace();
			}
			
		}
	}

	public ArrayList<PushHistoryInfo> getData() {
		return mData;
	}
}

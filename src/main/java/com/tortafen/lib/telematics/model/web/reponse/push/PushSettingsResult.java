/*
 * Reads two push-notification switches, car start and car tracking, from the first object of the
 * response array and exposes them as booleans.
 */
package com.tortafen.lib.telematics.model.web.reponse.push;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSettingsResult extends BaseWebResponseData {
	
	private static final String TAG = "PushSettingsResult";
	
	boolean mCarStart;
	boolean mCarTracking;
	
	public PushSettingsResult(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {
		try
		{
			JSONObject jsonResult = _jsonResult.getJSONObject(0);
			
			// A missing key gives false, and an empty array or a non-object first element throws
			// before either field is assigned, so both keep their previous values, false on a
			// fresh instance.
			mCarStart = jsonResult.optBoolean("car_start", false);
			mCarTracking = jsonResult.optBoolean("car_tracking", false);
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}		
	}
	
	public boolean getCarStart()
	{
		return mCarStart;
	}
	
	public boolean getCarTracking()
	{
		return mCarTracking;
	}

}

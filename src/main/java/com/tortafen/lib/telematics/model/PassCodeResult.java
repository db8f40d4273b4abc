/*
 * Response carrying a pass code and a message, read from the first element of output_data.
 */
package com.tortafen.lib.telematics.model;

import com.tortafen.api.utility.UtilityApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassCodeResult extends BaseWebResponseData{

	String mPassCode;
	String mMsg;

	public PassCodeResult(String jsonData) {
		super(jsonData);
	}
	
	public String getPassCode()
	{
		return mPassCode;
	}

	public String getMsg() {
		// Returns mMsg when UtilityApi.checkStringNotEmpty accepts it, otherwise the top-level
		// output_msg.
		return UtilityApi.checkStringNotEmpty(mMsg)?mMsg:mResultMessage;
	}

	@Override
	public void parsingData(JSONArray jsonArray) {
		try {
			// A missing or null first element throws, leaving both fields null. Missing keys give
			// empty strings through optString.
			JSONObject jsonResult = jsonArray.getJSONObject(0);
			mPassCode = jsonResult.optString("code");
			mMsg = jsonResult.optString("msg");			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
}

/*
 * Keeps the first object of the result array as JSON text, which getOutputData returns.
 */
package com.tortafen.lib.telematics.model.web.reponse;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebResendRegisterResult extends BaseWebResponseData {
	
	/**
	 * Stays null when the array is null or empty, or when its first element is not an object.
	 */
	String mOutputData;
	
	public WebResendRegisterResult(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parsingData(JSONArray jsonResult) {
		if (jsonResult != null) {
			try {
				JSONObject jsonObject = jsonResult.getJSONObject(0);

				mOutputData = jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getOutputData() {
		return mOutputData;
	}
}

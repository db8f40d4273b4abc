/*
 * Reads the isLocalkingMember flag from the first object of the result array and exposes it
 * through a package-private getter.
 */
package com.tortafen.lib.telematics.model.web.reponse;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks whether the user is a Localking member.
 */
public class WebCheckRegisterResult extends BaseWebResponseData {
	
	/**
	 * Stays false when the array is null or empty, when the first element is not an object, or
	 * when the key is absent.
	 */
	boolean bIsLocalkingMember;
	
	public WebCheckRegisterResult(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parsingData(JSONArray jsonResult) {
		if (jsonResult != null) {
			try {
				// On an empty array this throws JSONException, which is caught below and leaves
				// the flag false.
				JSONObject jsonObject = jsonResult.getJSONObject(0);
				bIsLocalkingMember = jsonObject.optBoolean("isLocalkingMember");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	boolean isLocalkingMember() {
		return bIsLocalkingMember;
	}
}

/*
 * Parses a user profile response from its first result object into name, image URL, email, sex and
 * birthday strings. It also keeps that object's JSON text for getJsonData.
 */
package com.tortafen.lib.telematics.model.web.reponse;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalKingUserDataResponse extends BaseWebResponseData {

	String mJsonData;

	String mUserName;
	String mUserImageUrl;
	String mEmail;
	String mSex;
	String mBirthday;

	public LocalKingUserDataResponse(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {

		if (_jsonResult == null || _jsonResult.length() == 0) {
			return;
		}

		try {

			JSONObject jsonObj = _jsonResult.getJSONObject(0);
			// Stored before the profile fields, so callers can reach the whole object, including
			// keys that are not copied below.
			mJsonData = jsonObj.toString();

			// optString gives an empty string for a missing key. These getters therefore return
			// null only when parsingData returned early or failed.
			mUserName = jsonObj.optString("username");
			mUserImageUrl = jsonObj.optString("userimage");
			mEmail = jsonObj.optString("email");
			mBirthday = jsonObj.optString("birthday");
			mSex = jsonObj.optString("sex");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getUserName() {
		return mUserName;
	}

	public String getUserImageUrl() {
		return mUserImageUrl;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getBirthday() {
		return mBirthday;
	}

	public String getSex() {
		return mSex;
	}

	public String getJsonData() {
		return mJsonData;
	}

	

}

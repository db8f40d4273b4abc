/*
 * Builds the JSON request body that records whether a device agreed to a given version of the ad
 * terms. The constructor stores the five values, and getJSONResult wraps them in the shared
 * envelope: input_code set to the inherited passcode, and input_datas set to an array holding one
 * object.
 */
package com.tortafen.account.web.post;

import com.tortafen.api.model.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

public class AdTermsAgreePost extends WebPostImpl {

	/**
	 * Codes for the agree argument; Agree is sent as the string "0" or "1", not as a number.
	 */
	public static String DISAGREE = "0";
	public static String AGREE = "1";
	int mLogtype;
	String mDeviceId;
	String mAppId;
	String mAdTermsVersion;
	String mAgree;

	public AdTermsAgreePost(int logtype, String deviceId, String appId,
			String adTermsVersion, String agree) {
		mLogtype = logtype;
		mDeviceId = deviceId;
		mAppId = appId;
		mAdTermsVersion = adTermsVersion;
		mAgree = agree;
	}

	@Override
	public String getJSONResult() {
		// Starts as null, so a JSONException makes this method return null, where most request
		// builders here return "".
		String result = null;

		try {
			JSONStringer jsonText = new JSONStringer();

			jsonText.object();
			jsonText.key("input_code").value(mPassCode);
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.object();// array-object
			// Logtype is written as a JSON number, so logtype 3 gives "Logtype":3, while the other
			// four fields go out as strings.
			jsonText.key("Logtype").value(mLogtype);
			jsonText.key("DeviceId").value(mDeviceId);
			jsonText.key("AppId").value(mAppId);
			jsonText.key("AdTermsVersion").value(mAdTermsVersion);
			jsonText.key("Agree").value(mAgree);
			jsonText.endObject();// array-object
			jsonText.endArray();
			jsonText.endObject();

			result = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}

/*
 * Builds the JSON request that records a device's agreement or refusal for one privacy-terms
 * version. It has the same envelope and field order as the ad-terms request, but sends
 * PrivacyVersion in place of AdTermsVersion.
 */
package com.tortafen.account.web.post;

import com.tortafen.api.model.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

public class PrivacyAndTermsAgreePost extends WebPostImpl {

	/**
	 * Codes for the agree argument, sent as the string "0" or "1".
	 */
	public static final String DISAGREE = "0";
	public static final String AGREE = "1";
	int mLogtype;
	String mDeviceId;
	String mAppId;
	String mPrivacyVersion;
	String mAgree;

	/**
	 * No passcode parameter: input_code carries the inherited mPassCode.
	 */
	public PrivacyAndTermsAgreePost(int logtype, String deviceId, String appId,
			String privacyVersion, String agree) {
		mLogtype = logtype;
		mDeviceId = deviceId;
		mAppId = appId;
		mPrivacyVersion = privacyVersion;
		mAgree = agree;
	}

	@Override
	public String getJSONResult() {
		// Starts as null, so a JSONException makes this method return null rather than "".
		String result = null;

		try {
			JSONStringer jsonText = new JSONStringer();

			jsonText.object();
			jsonText.key("input_code").value(mPassCode);
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.object();// array-object
			// Logtype is written as a JSON number; for example, logtype 1 gives "Logtype":1.
			jsonText.key("Logtype").value(mLogtype);
			jsonText.key("DeviceId").value(mDeviceId);
			jsonText.key("AppId").value(mAppId);
			jsonText.key("PrivacyVersion").value(mPrivacyVersion);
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

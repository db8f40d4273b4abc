/*
 * Builds the JSON request that asks for a device's privacy-terms status, sending only Logtype and
 * DeviceId. It uses the same input_code / input_datas envelope as the other request builders.
 */
package com.tortafen.account.web.post;

import com.tortafen.api.model.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

public class PrivacyAndTermsCheckPost extends WebPostImpl {

	int mLogtype;
	String mDeviceId;

	public PrivacyAndTermsCheckPost(int logtype, String deviceId) {
		mLogtype = logtype;
		mDeviceId = deviceId;
	}

	@Override
	public String getJSONResult() {
		// Null is returned if JSONStringer throws.
		String result = null;

		try {
			JSONStringer jsonText = new JSONStringer();

			jsonText.object();
			jsonText.key("input_code").value(mPassCode);
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.object();// array-object
			// Logtype goes out as a number and DeviceId as a string.
			jsonText.key("Logtype").value(mLogtype);
			jsonText.key("DeviceId").value(mDeviceId);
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

/*
 * Builds the car information request in the same shape as the hardware binding check, a single
 * object in input_datas, with the key taken from the device. A JSONException is only printed, and
 * the method then returns an empty string.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.api.utility.UtilityApi;

import com.tortafen.api.model.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Asks for the car information stored for this device.
 */
public class GetCarInformationPost extends WebPostImpl {

	Context mContext;

	public GetCarInformationPost(Context context) {
		mContext = context;
	}

	public GetCarInformationPost(Context context, String passcode) {
		mContext = context;
		mPassCode = passcode;
	}

	@Override
	public String getJSONResult() {
		String requestJSONData = "";
		try {
			JSONStringer jsonText = new JSONStringer();

			jsonText.object();
			jsonText.key("input_code").value(mPassCode);
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.object();// array-object
			// UtilityApi.getIMSI is read each time the JSON is built, not at construction, so
			// every call uses the device's current value.
			jsonText.key("HardwareKey").value(UtilityApi.getIMSI(mContext));
			jsonText.endObject();// array-object
			jsonText.endArray();
			jsonText.endObject();

			requestJSONData = jsonText.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestJSONData;
	}
}

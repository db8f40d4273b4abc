/*
 * Builds the JSON for a device-only pass code request: one object in input_datas with sourceid and
 * did. did is read from UtilityApi.getIMSI each time the JSON is built. A JSONException is only
 * printed, and the method then returns an empty string.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.api.utility.UtilityApi;

import com.tortafen.api.model.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Asks for a pass code for the device alone; the device id is read when the JSON is built.
 */
public class GetPassByDeviceIdPost extends WebPostImpl {

	/**
	 * Sent as the sourceid value; this class never changes it.
	 */
	String mSourceId = "3";
	Context mContext;

	public GetPassByDeviceIdPost(Context context) {
		mContext = context;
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
			jsonText.key("sourceid").value(mSourceId);
			jsonText.key("did").value(UtilityApi.getIMSI(mContext));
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

/*
 * Builds the JSON for the car brand and model request, with an empty input_datas array. Pass code
 * "P" gives {"input_code":"P","input_datas":[]}. The pass code comes from the second constructor
 * or from WebPostImpl. A JSONException is only printed, and the method then returns an empty
 * string.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.api.model.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Asks for the list of car brands and models.
 */
public class CarBrandModelPost extends WebPostImpl {

	Context mContext;

	public CarBrandModelPost(Context context) {
		mContext = context;
	}

	public CarBrandModelPost(Context context, String passcode) {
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
			jsonText.endArray();
			jsonText.endObject();

			requestJSONData = jsonText.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestJSONData;
	}
}

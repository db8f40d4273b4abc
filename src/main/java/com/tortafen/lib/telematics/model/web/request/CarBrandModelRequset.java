/*
 * Builds the request body {"input_code": mPassCode, "input_datas": []}, a call that carries
 * nothing beyond the inherited pass code.
 */
package com.tortafen.lib.telematics.model.web.request;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class CarBrandModelRequset extends BaseWebPostData {

	public CarBrandModelRequset() {
		super();
	}

	@Override
	public String getJsonResult() {
		// Stays null, and is returned as null, if JSONStringer throws a JSONException.
		String result = null;
		try {
			JSONStringer jsonText = new JSONStringer();
			
			jsonText.object();
			
			jsonText.key("input_code");
			jsonText.value(mPassCode);
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.endArray();
			
			jsonText.endObject();
			result = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}

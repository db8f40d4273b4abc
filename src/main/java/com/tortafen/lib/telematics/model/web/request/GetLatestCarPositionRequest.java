/*
 * Wraps a hardware key in the standard request envelope, producing {"input_code": pass code,
 * "input_datas": [{"HardwareKey": key}]}.
 */
package com.tortafen.lib.telematics.model.web.request;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetLatestCarPositionRequest extends BaseWebPostData {

	/**
	 * Set only by the constructor and also readable through getHardwareKey.
	 */
	String mHardwareKey;

	public String getHardwareKey() {
		return mHardwareKey;
	}
	
	public GetLatestCarPositionRequest(String hardwareKey) {
		super();
		mHardwareKey = hardwareKey;
	}

	@Override
	public String getJsonResult() {
		// Null is returned if any JSONStringer call throws a JSONException.
		String result = null;
		try {
			JSONStringer jsonText = new JSONStringer();
			
			jsonText.object();
			
			jsonText.key("input_code").value(mPassCode);
			jsonText.key("input_datas");
				jsonText.array();
					jsonText.object();
						jsonText.key("HardwareKey").value(mHardwareKey);
				jsonText.endObject();
			jsonText.endArray();
			jsonText.endObject();
			result = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	
}

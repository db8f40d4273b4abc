/*
 * Builds the same single-key envelope as the latest car position request, sending the hardware key
 * under HardwareKey inside an input_datas array with one element.
 */
package com.tortafen.lib.telematics.model.web.request;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetPurchaseStateRequset extends BaseWebPostData {


	/**
	 * Set only by the constructor and written out unchanged.
	 */
	String mHardWareKey;
	
	public GetPurchaseStateRequset(String hardWareKey) {
		mHardWareKey = hardWareKey;
	}

	@Override
	public String getJsonResult() {
		// Null is the result whenever building the JSON throws a JSONException.
		String result = null;

		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			   jsonText.key("input_code").value(mPassCode);
			   jsonText.key("input_datas");
			 		jsonText.array();
					jsonText.object();	
			   		  jsonText.key("HardwareKey").value(mHardWareKey);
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

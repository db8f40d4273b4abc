/*
 * Builds the JSON body for a lookup keyed by one hardware key, shaped as {"input_code": code,
 * "input_datas": [{"HardwareKey": key}]}. The constructor's cardHardwareKey argument is stored as
 * mCarHardwareKey and the pass code as the inherited mPassCode.
 */
package com.tortafen.lib.telematics.model.web.request.storeTemp;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetAutoPaymentMethodRequest extends BaseWebPostData{

	String mCarHardwareKey;
	
	public GetAutoPaymentMethodRequest(String code, String cardHardwareKey) {
		mPassCode = code;
		mCarHardwareKey = cardHardwareKey;
	}

	@Override
	public String getJsonResult() {
		String response = null;
		
		try {
			JSONStringer jsonText = new JSONStringer();

			jsonText.object();
			jsonText.key("input_code").value(mPassCode);
			{  // passCode
				jsonText.key("input_datas");

				jsonText.array();
				{ // Array "[" 								
					jsonText.object();
					{ // Object "{}" 
						// The stored key is written as a JSON string under "HardwareKey", the same
						// key the tracking requests use.
						jsonText.key("HardwareKey").value(mCarHardwareKey);	
					}
					jsonText.endObject();

				} // Array "]"
				jsonText.endArray(); 
			}
			jsonText.endObject();

			response = jsonText.toString();

		} catch (JSONException e) {
			// On a JSONException the trace is printed and the method returns null instead of a
			// body.
			e.printStackTrace();
		}

		return response;
	}
}

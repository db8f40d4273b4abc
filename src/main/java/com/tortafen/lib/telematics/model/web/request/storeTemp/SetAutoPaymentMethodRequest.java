/*
 * Builds a JSON body with the same shape as GetAutoPaymentMethodRequest: {"input_code": code,
 * "input_datas": [{"HardwareKey": key}]}. The constructor's cardHardwareKey argument ends up under
 * "HardwareKey", and the pass code goes into the inherited mPassCode.
 */
package com.tortafen.lib.telematics.model.web.request.storeTemp;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class SetAutoPaymentMethodRequest extends BaseWebPostData {

	String mCarHardwareKey;
	
	public SetAutoPaymentMethodRequest(String code, String cardHardwareKey) {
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
						// The key is written as a JSON string; the class differs from
						// GetAutoPaymentMethodRequest only by its type name.
						jsonText.key("HardwareKey").value(mCarHardwareKey);	
					}
					jsonText.endObject();

				} // Array "]"
				jsonText.endArray(); 
			}
			jsonText.endObject();

			response = jsonText.toString();

		} catch (JSONException e) {
			// On a JSONException the trace is printed and the method returns null.
			e.printStackTrace();
		}

		return response;
	}
}

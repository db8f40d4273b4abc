/*
 * Builds a JSON body whose only payload is the pass code given to the constructor. The data array
 * still holds one object, which keeps the same envelope as the other requests.
 */
package com.tortafen.lib.telematics.model.web.request.storeTemp;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetUserPaymentRequest extends BaseWebPostData {

	public GetUserPaymentRequest(String code) {
		mPassCode = code;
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
					// The single element is an empty object, so the body reads {"input_code":
					// code, "input_datas": [{}]}.
					jsonText.object();
					{ // Object "{}" 

					}
					jsonText.endObject();

				} // Array "]"
				jsonText.endArray(); 
			}
			jsonText.endObject();

			response = jsonText.toString();

		} catch (JSONException e) {
			// On a JSONException the trace is printed and null is returned.
			e.printStackTrace();
		}

		return response;
	}

}

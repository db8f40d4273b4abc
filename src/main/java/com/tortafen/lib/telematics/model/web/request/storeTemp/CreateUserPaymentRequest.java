/*
 * Builds the JSON body for a call that carries one integer user setting, shaped as {"input_code":
 * code, "input_datas": [{"UserSetting": n}]}. The constructor fills the inherited mPassCode, so
 * the request is complete as soon as it is built.
 */
package com.tortafen.lib.telematics.model.web.request.storeTemp;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class CreateUserPaymentRequest extends BaseWebPostData {

	int mUserSetting;
	
	public CreateUserPaymentRequest(String code, int userSetting) {
		mPassCode = code;
		mUserSetting = userSetting;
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
						// The setting is sent as a JSON number under the exact key "UserSetting";
						// JSON keys are case-sensitive.
						jsonText.key("UserSetting").value(mUserSetting);	
					}
					jsonText.endObject();
					
				} // Array "]"
				jsonText.endArray(); 
			}
			jsonText.endObject();

			response = jsonText.toString();
			
		} catch (JSONException e) {
			// On a JSONException the trace is printed and the method returns null, so callers must
			// handle a null body.
			e.printStackTrace();
		}
		
		return response;
	}

}

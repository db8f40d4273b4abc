/*
 * Builds the smallest account request: a single input_datas object whose only key, account, holds
 * the phone number given at construction, beside the inherited pass code.
 */
package com.tortafen.lib.telematics.model.web.request;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class WebSendForgetPasswordCaptchaRequest extends BaseWebPostData {

	String mUserPhoneNumber;
	
	public WebSendForgetPasswordCaptchaRequest(String userPhoneNumber) {
		mUserPhoneNumber = userPhoneNumber;
	}

	@Override
	public String getJsonResult() {
		// Null comes back if the stringer throws; the stack trace is printed and not rethrown.
		String result = null;
		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
				jsonText.key("input_code").value(mPassCode);
				jsonText.key("input_datas");
			   		jsonText.array();
			   		jsonText.object();
				   		jsonText
				   		.key("account").value(mUserPhoneNumber);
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

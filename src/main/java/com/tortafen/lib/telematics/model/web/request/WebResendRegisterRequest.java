/*
 * Builds the body for the resend-register call: account holds the phone number and HardwareKey
 * holds the device id, with no captcha, inside the standard envelope.
 */
package com.tortafen.lib.telematics.model.web.request;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class WebResendRegisterRequest extends BaseWebPostData {

	String mPhoneNumber;
	String mDeviceId;

	public WebResendRegisterRequest(String phoneNumber,String deviceId) {
		mPhoneNumber = phoneNumber;
		mDeviceId = deviceId;
	}

	@Override
	public String getJsonResult() {
		// Stays null when building fails with a JSONException, which is printed and not rethrown.
		String result = null;
		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
				jsonText.key("input_code").value(mPassCode);
				
				jsonText.key("input_datas");
			   		jsonText.array();
			   		
			   		jsonText.object();
				   		jsonText
				   		.key("account").value(mPhoneNumber)
				   		.key("HardwareKey").value(mDeviceId);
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

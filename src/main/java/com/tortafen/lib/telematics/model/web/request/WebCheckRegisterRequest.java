/*
 * Builds the registration check body, putting the phone number under account, the device id under
 * HardwareKey and the captcha under captcha in one input_datas object.
 */
package com.tortafen.lib.telematics.model.web.request;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class WebCheckRegisterRequest extends BaseWebPostData {

	String mPhoneNumber;
	/**
	 * Sent under the HardwareKey name, the same key the car position and purchase requests use for
	 * their hardware key.
	 */
	String mDeviceId;
	String mCaptcha;
	
	public WebCheckRegisterRequest(String phoneNumber,String deviceId, String captcha) {
		mPhoneNumber = phoneNumber;
		mDeviceId = deviceId;
		mCaptcha = captcha;
	}

	@Override
	public String getJsonResult() {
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
				   		.key("HardwareKey").value(mDeviceId)
				   		.key("captcha").value(mCaptcha);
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

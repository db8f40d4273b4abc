/*
 * Builds the body that sets a new password, sending the phone number as account together with the
 * captcha and the new password in one input_datas object.
 */
package com.tortafen.lib.telematics.model.web.request;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class WebChangeNewPasswordRequest extends BaseWebPostData {

	String mPhoneNumber;
	String mCaptcha;
	String mPassword;
	
	public WebChangeNewPasswordRequest(String phoneNumber,String captcha, String password) {
		mPhoneNumber = phoneNumber;
		mCaptcha = captcha;
		mPassword = password;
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
				   		// key and value both return the stringer, so the three pairs can be
				   		// chained; each key must be followed by its value before the next key.
				   		jsonText
				   		.key("account").value(mPhoneNumber)
				   		.key("captcha").value(mCaptcha)
				   		.key("password").value(mPassword);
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

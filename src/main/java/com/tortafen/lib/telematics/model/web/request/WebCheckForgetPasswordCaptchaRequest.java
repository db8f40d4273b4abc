/*
 * Builds the body that checks a forgot-password captcha: the phone number goes out as account and
 * the captcha as captcha, inside the usual input_code and input_datas envelope.
 */
package com.tortafen.lib.telematics.model.web.request;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class WebCheckForgetPasswordCaptchaRequest extends BaseWebPostData {

	String mPhoneNumber;
	String mCaptcha;
	
	public WebCheckForgetPasswordCaptchaRequest(String phoneNumber,String captcha) {
		mPhoneNumber = phoneNumber;
		mCaptcha = captcha;
	}

	@Override
	public String getJsonResult() {
		// Left null when a JSONException is caught, so callers can get null back.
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

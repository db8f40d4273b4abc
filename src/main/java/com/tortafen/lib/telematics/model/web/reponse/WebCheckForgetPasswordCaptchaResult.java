/*
 * Wraps the forgotten-password captcha check response; parsingData reads nothing, so only
 * base-class data is kept.
 */
package com.tortafen.lib.telematics.model.web.reponse;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

public class WebCheckForgetPasswordCaptchaResult extends BaseWebResponseData {
	
	public WebCheckForgetPasswordCaptchaResult(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parsingData(JSONArray jsonArray) {
		
	}
	
}

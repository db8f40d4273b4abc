/*
 * Judges request success only from the inherited mResultMessage and never reads the result array.
 */
package com.tortafen.lib.telematics.model.web.reponse;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

public class WebSendForgetPasswordCaptchaResult extends BaseWebResponseData {
	
	public WebSendForgetPasswordCaptchaResult(String data) {
		super(data);
	}

	@Override
	public void parsingData(JSONArray _jsonArray) {
		// only caring for mResultMessage.
	}
	
	public boolean isRequestSuccess() {
		// The match is exact and case-sensitive: "OK" means success, while "ok" or null means
		// failure.
		return mResultMessage != null ? mResultMessage.equals("OK") : false;
	}
}

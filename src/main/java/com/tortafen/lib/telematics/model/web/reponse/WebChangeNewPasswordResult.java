/*
 * Wraps the password-change response by passing the raw JSON to the base class; parsingData
 * ignores the result array.
 */
package com.tortafen.lib.telematics.model.web.reponse;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

public class WebChangeNewPasswordResult extends BaseWebResponseData {

	public WebChangeNewPasswordResult(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parsingData(JSONArray jsonResult) {
	}
}

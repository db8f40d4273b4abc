/*
 * Response wrapper whose parsingData ignores the JSON array, so it carries no parsed payload
 * beyond what BaseWebResponseData holds.
 */
package com.tortafen.lib.telematics.model.web.reponse.push;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

public class SetPushEnableResult extends BaseWebResponseData {
	
	private static final String TAG = "PushSettingsResult";
	
	public SetPushEnableResult(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {}
}

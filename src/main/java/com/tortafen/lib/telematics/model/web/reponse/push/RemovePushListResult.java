/*
 * Response wrapper whose parsingData ignores the JSON array, so it carries no parsed payload
 * beyond what BaseWebResponseData holds.
 */
package com.tortafen.lib.telematics.model.web.reponse.push;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

public class RemovePushListResult extends BaseWebResponseData {

	public RemovePushListResult(String data) {
		super(data);
	}

	@Override
	public void parsingData(JSONArray jsonResult) {
		
	}
}

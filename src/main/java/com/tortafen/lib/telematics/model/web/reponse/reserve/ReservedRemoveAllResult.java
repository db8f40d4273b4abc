/*
 * Response wrapper whose parsingData ignores the JSON array, so it carries no parsed payload
 * beyond what BaseWebResponseData holds.
 */
package com.tortafen.lib.telematics.model.web.reponse.reserve;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

public class ReservedRemoveAllResult extends BaseWebResponseData {


	public ReservedRemoveAllResult(String data) {
		super(data);
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {}
}

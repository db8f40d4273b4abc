/*
 * Response type that carries no payload. parsingData ignores its array, so the result holds
 * nothing beyond what the base class keeps from rawData.
 */
package com.tortafen.lib.telematics.model.web.reponse;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

public class EmptyWebResult extends BaseWebResponseData {

	public EmptyWebResult(String rawData) {
		super(rawData);
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {

	}

}

/*
 * Wraps the ad-terms agreement response; parsingData reads nothing, so only base-class data is
 * kept.
 */
package com.tortafen.lib.telematics.model.web.reponse.adterms;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

public class AdTermsAgreeResult extends BaseWebResponseData {
	
	public AdTermsAgreeResult(String jsonData) {
		super(jsonData);
	}
	
	@Override
	public void parsingData(JSONArray jsonResult) {
		
	}
}

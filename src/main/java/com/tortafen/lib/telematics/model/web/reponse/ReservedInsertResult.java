/*
 * Response type for a reserved insert. Its parsingData does nothing, so any array passed to it is
 * ignored.
 */
package com.tortafen.lib.telematics.model.web.reponse;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

public class ReservedInsertResult extends BaseWebResponseData {
	
	public ReservedInsertResult(String result){
		super(result);
	}

	@Override
	public void parsingData(JSONArray jsonResult) {}

}

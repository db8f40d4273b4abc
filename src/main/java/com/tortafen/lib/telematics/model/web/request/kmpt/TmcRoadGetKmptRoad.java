/*
 * Builds a request body with the inherited passcode and no parameters. getJsonResult chains
 * input_datas directly into an empty array, giving {"input_code":...,"input_datas":[]}.
 */
package com.tortafen.lib.telematics.model.web.request.kmpt;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class TmcRoadGetKmptRoad extends BaseWebPostData {
	
	/**
	 * There is nothing to store; input_code is read from the inherited field at serialization
	 * time.
	 */
	public TmcRoadGetKmptRoad() {
        
    }
	
	@Override
	public String getJsonResult() {
		String result = null;
		
		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("input_code").value(mPassCode);
			jsonText.key("input_datas").array().endArray();
			jsonText.endObject();
			result = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}

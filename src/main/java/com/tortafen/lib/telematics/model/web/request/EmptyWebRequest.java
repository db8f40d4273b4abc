/*
 * Produces the generic body with no parameters: an object whose input_code comes from the
 * inherited mPassCode and whose input_datas is an empty array, the same output as the car brand
 * request.
 */
package com.tortafen.lib.telematics.model.web.request;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class EmptyWebRequest extends BaseWebPostData {

	public EmptyWebRequest() {
		super();
	}
	
	@Override
	public String getJsonResult() {
		// Returned as null when the stringer throws.
		String result = null;
		try {
			JSONStringer jsonText = new JSONStringer();
			
			jsonText.object();
			
			jsonText.key("input_code");
			jsonText.value(mPassCode);
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.endArray();
			
			jsonText.endObject();
			result = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}

/*
 * Builds a request body that carries only the passcode, with input_datas always an empty array.
 * For example, "p1" gives {"input_code":"p1","input_datas":[]}.
 */
package com.tortafen.lib.telematics.model.web.request.adterms;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class AdTermsCheckByUseridRequest extends BaseWebPostData {
	
	/**
	 * This field hides the inherited mPassCode, so getJsonResult writes the value given to this
	 * class's constructor.
	 */
	String mPassCode;
	
	public AdTermsCheckByUseridRequest(String passCode) {
		mPassCode = passCode;
	}

	@Override
	public String getJsonResult() {
		String result = null;

		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			{
				jsonText.key("input_code");
				jsonText.value(mPassCode);

				jsonText.key("input_datas");
				{
					jsonText.array();

					jsonText.endArray();
				}
			}
			jsonText.endObject();

			result = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
}

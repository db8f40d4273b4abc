/*
 * Builds one AdTermsCheck from the first result object, using its needAgree, adTermsVersion and
 * adTermsLink values.
 */
package com.tortafen.lib.telematics.model.web.reponse.adterms;

import com.tortafen.lib.telematics.model.BaseWebResponseData;
import com.tortafen.lib.telematics.model.adterms.AdTermsCheck;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdTermsCheckResult extends BaseWebResponseData {
	
	private static final String TAG = "AdTermsCheckResult";

	AdTermsCheck mAdTermsCheck;
	
	public AdTermsCheckResult(String jsonData) {
		super(jsonData);
	}
	
	@Override
	public void parsingData(JSONArray _jsonResult) {
		JSONObject jsonResult;
		
		try {
			jsonResult = _jsonResult.getJSONObject(0);
			
			// optBoolean and optString give false and an empty string for missing keys, so the
			// object is still built when keys are absent.
			mAdTermsCheck = new AdTermsCheck(jsonResult.optBoolean("needAgree"),
							jsonResult.optString("adTermsVersion"),
							jsonResult.optString("adTermsLink"));
			
		} catch (JSONException e) {
			// An empty array, or a first element that is not an object, leaves mAdTermsCheck null.
			e.printStackTrace();
		}
	}
	
	public AdTermsCheck getAdTermsCheck() {
		return mAdTermsCheck;
	}
}

/*
 * Reads the agreement flags, versions and link from the first object of a JSON array response into
 * one PrivacyAndTermsCheck, which the getter returns. Only a String constructor is offered, and
 * the JSONObject overload does nothing.
 */
package com.tortafen.account.web.parse;

import com.tortafen.api.model.WebResultAbstract;
import com.tortafen.lib.telematics.model.privacyandterms.PrivacyAndTermsCheck;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyAndTermsCheckParse extends WebResultAbstract {

	PrivacyAndTermsCheck mPrivacyAndTermsCheck;

	public PrivacyAndTermsCheckParse(String jsonData) {
		super(jsonData, true);
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {
		try {
			// On an empty array or a non-object first element this throws. The catch prints it,
			// and getPrivacyAndTermsCheck then returns null.
			JSONObject jsonResult = _jsonResult.getJSONObject(0);
			// The explicit false fallback is the same as optBoolean's own default. Missing version
			// or link strings become "".
			boolean needAgree = jsonResult.optBoolean("needAgree",false);
			String privacyVersion = jsonResult.optString("privacyVersion");
			String privacyLink = jsonResult.optString("privacyLink");
			boolean adNeedAgree = jsonResult.optBoolean("ADneedAgree",false);
			String adTermsVersion = jsonResult.optString("adTermsVersion");
			mPrivacyAndTermsCheck = new PrivacyAndTermsCheck(needAgree, privacyVersion, privacyLink, adNeedAgree, adTermsVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void parsingData(JSONObject jsonResult) {
	}

	public PrivacyAndTermsCheck getPrivacyAndTermsCheck() {
		return mPrivacyAndTermsCheck;
	}

}

/*
 * Reads the "code" string from the first object of a JSON array response and returns it through
 * getPassCode. The JSONObject overload does nothing.
 */
package com.tortafen.account.web.parse;

import com.tortafen.account.utility.DebugHelper;
import com.tortafen.api.model.WebResultAbstract;
import com.tortafen.api.utility.UtilityApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPassParse extends WebResultAbstract {
	public static final String JSON_KEY_PASS_CODE = "code";
	private String mPassCode;

    public GetPassParse(String jsonData) {
        super(jsonData, true);
    }

    public GetPassParse(JSONObject jsonData) {
        super(jsonData, true);
    }

    @Override
    public void parsingData(JSONObject jsonResult) {
    }

    @Override
    public void parsingData(JSONArray jsonResult) {
		try {
			JSONObject jsonObject = jsonResult.getJSONObject(0);
			// An empty array or a non-object first element throws before this line, leaving
			// mPassCode null; the getter still passes it through adjustNull.
			mPassCode = jsonObject.optString(JSON_KEY_PASS_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public String getPassCode() {
		// The log records only whether the adjusted code is non-empty, as true or false, and never
		// the code itself.
		DebugHelper.debugLog("passcode", "in cached:"+!UtilityApi.adjustNull(mPassCode).isEmpty());
		return UtilityApi.adjustNull(mPassCode);
	}

}

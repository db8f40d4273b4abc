/*
 * Reads the boolean "unbinding" from the first object of a JSON array response for
 * isUnbindingSucceed to return. The JSONObject overload does nothing.
 */
package com.tortafen.account.web.parse;

import com.tortafen.api.model.WebResultAbstract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnBindingHardwareParse extends WebResultAbstract {
	public static final String JSON_KEY_UNBINDING = "unbinding";
	
	boolean mUnbinding;

    public UnBindingHardwareParse(String jsonData) {
        super(jsonData, true);
    }

    public UnBindingHardwareParse(JSONObject jsonData) {
        super(jsonData, true);
    }

    @Override
    public void parsingData(JSONObject jsonResult) {
    }

    @Override
    public void parsingData(JSONArray jsonResult) {
    	
		try {
			// A parse failure is only printed and leaves the flag false, so callers see the same
			// result as a reported false.
			JSONObject jsonObject = jsonResult.getJSONObject(0);
			mUnbinding = jsonObject.optBoolean(JSON_KEY_UNBINDING);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public boolean isUnbindingSucceed() {
		return mUnbinding;
	}

}

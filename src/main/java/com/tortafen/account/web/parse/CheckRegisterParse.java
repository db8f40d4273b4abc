/*
 * Reads the boolean "localkingMember" from the first object of a JSON array response for
 * isLocalkingMember to return; the JSONObject overload does nothing.
 */
package com.tortafen.account.web.parse;

import com.tortafen.api.model.WebResultAbstract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckRegisterParse extends WebResultAbstract {
    public static final String JSON_KEY_LOCALKING_MEMBER = "localkingMember";
	boolean mLocalkingMember;

    public CheckRegisterParse(String jsonData) {
        super(jsonData, true);
    }

    public CheckRegisterParse(JSONObject jsonData) {
        super(jsonData, true);
    }

    @Override
    public void parsingData(JSONObject jsonResult) {
    }

    @Override
    public void parsingData(JSONArray jsonResult) {
    	
		try {
			// An empty array or a non-object first element throws here. The catch prints it and
			// the flag stays false, which looks the same as a missing key or a real false.
			JSONObject jsonObject = jsonResult.getJSONObject(0);
			mLocalkingMember = jsonObject.optBoolean(JSON_KEY_LOCALKING_MEMBER);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public boolean isLocalkingMember() {
		return mLocalkingMember;
	}
}

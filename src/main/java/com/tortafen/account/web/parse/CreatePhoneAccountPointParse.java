/*
 * Reads "action", "binding" and "isInitial" from the first object of a JSON array response into
 * fields that the getters return. The string getters pass their values through
 * UtilityApi.adjustNull, and the JSONObject overload does nothing.
 */
package com.tortafen.account.web.parse;

import com.tortafen.api.model.WebResultAbstract;
import com.tortafen.api.utility.UtilityApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePhoneAccountPointParse extends WebResultAbstract {
	private static final String JSON_KEY_ACTION = "action";
	private static final String JSON_KEY_BINDING= "binding"; 
	private static final String JSON_KEY_IS_INITIAL = "isInitial"; 
	
	String mAction;
	String mBinding;
	boolean mIsInitial;

	public CreatePhoneAccountPointParse(String jsonData) {
		super(jsonData, true);
	}

	public CreatePhoneAccountPointParse(JSONObject jsonData) {
		super(jsonData, true);
	}

	@Override
	public void parsingData(JSONObject jsonResult) {
	}

	@Override
	public void parsingData(JSONArray jsonResult) {
		
		try {
			// If this throws on an empty array, both strings stay null and the flag stays false.
			// Callers still receive the strings through adjustNull in the getters.
			JSONObject jsonObject = jsonResult.getJSONObject(0);
			mAction = jsonObject.optString(JSON_KEY_ACTION);
			mBinding = jsonObject.optString(JSON_KEY_BINDING);
			mIsInitial = jsonObject.optBoolean(JSON_KEY_IS_INITIAL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	}
	
	public String getAction() {
		return UtilityApi.adjustNull(mAction);
	}
	
	public String getBinding() {
		return UtilityApi.adjustNull(mBinding);
	}
	
	public boolean isInitial() {
		return mIsInitial;
	}
	

}

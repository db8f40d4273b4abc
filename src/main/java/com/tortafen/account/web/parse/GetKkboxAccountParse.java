/*
 * Reads "Account", "pwdCode" and "receive" from the first object of a JSON array response.
 * getAccountStatus returns the "receive" value, and the other getters return the strings as read.
 * The JSONObject overload does nothing.
 */
package com.tortafen.account.web.parse;

import com.tortafen.api.model.WebResultAbstract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetKkboxAccountParse extends WebResultAbstract {
	public static final String JSON_KEY_ACCOUNT = "Account";
	public static final String JSON_KEY_PW_CODE = "pwdCode";
	public static final String JSON_KEY_RECEIVE = "receive";
	
	public static final int HAS_ACCOUNT = 1;
	public static final int NO_INIT = -1;
	
	String pwdCode;
	/**
	 * Holds the raw "receive" int. It is 0 when the key is missing or parsing fails, which matches
	 * neither HAS_ACCOUNT nor NO_INIT.
	 */
	int mStatus;
	String mAccount;

	public GetKkboxAccountParse(String jsonData) {
		super(jsonData, true);
	}

	public GetKkboxAccountParse(JSONObject jsonData) {
		super(jsonData, true);
	}

	@Override
	public void parsingData(JSONObject jsonResult) {
		
	}

	@Override
	public void parsingData(JSONArray jsonResult) {
		try {
			JSONObject jsonObject = jsonResult.getJSONObject(0);
			mAccount = jsonObject.optString(JSON_KEY_ACCOUNT);
			pwdCode = jsonObject.optString(JSON_KEY_PW_CODE);
			mStatus = jsonObject.optInt(JSON_KEY_RECEIVE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getAccount() {
		// No null adjustment is applied, so this returns null if parsing failed before the account
		// was read.
		return mAccount;
	}
	
	public String getPwCode() {
		return pwdCode;
	}
	
	public int getAccountStatus() {
		return mStatus;
	}

}

/*
 * Fills a UserInfo from the first object of a JSON array response through its setters, and
 * getUserInfo hands it out. The JSONObject overload does nothing.
 */
package com.tortafen.account.web.parse;

import com.tortafen.account.model.UserInfo;
import com.tortafen.api.model.WebResultAbstract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLKUserDataParse extends WebResultAbstract {
	public static final String JSON_KEY_USER_NAME = "username";
	public static final String JSON_KEY_USER_IMAGE = "userimage";
	public static final String JSON_KEY_EMAIL = "email";
	public static final String JSON_KEY_BIRTHDAY = "birthday";
	public static final String JSON_KEY_SEX = "sex";
	public static final String JSON_KEY_LIVING = "living";
	public static final String JSON_KEY_SCORE = "score";
	
	UserInfo mUserInfo;
	
	public GetLKUserDataParse(String jsonData) {
		super(jsonData, true);
	}
	
	public GetLKUserDataParse(JSONObject jsonData) {
		super(jsonData, true);
	}

	@Override
	public void parsingData(JSONObject jsonResult) {
	}
	
	

	@Override
	public void parsingData(JSONArray jsonResult) {
		// The UserInfo is created before getJSONObject(0), so on an empty array the caller still
		// gets an object with no values set rather than null.
		mUserInfo = new UserInfo();
		try {
			JSONObject userObject = jsonResult.getJSONObject(0);
			mUserInfo.setUserName(userObject.optString(JSON_KEY_USER_NAME));
			mUserInfo.setUserImage(userObject.optString(JSON_KEY_USER_IMAGE));
			mUserInfo.setEmail(userObject.optString(JSON_KEY_EMAIL));
			mUserInfo.setBirthday(userObject.optString(JSON_KEY_BIRTHDAY));
			// The "sex" value is stored through setGender.
			mUserInfo.setGender(userObject.optString(JSON_KEY_SEX));
			mUserInfo.setLiving(userObject.optString(JSON_KEY_LIVING));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public UserInfo getUserInfo() {
		// Before any parse has run, this returns a new UserInfo on each call that is never stored,
		// so changes to it are lost. After parsing, it returns the same instance every time.
		return mUserInfo!=null?mUserInfo:new UserInfo();
	}
	
	

}

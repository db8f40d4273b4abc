/*
 * Builds the JSON request that updates a user's profile fields from a UserInfo. getJSONResult
 * sends only the user name, server-format birthday, server-format gender, email and living place;
 * no account or password goes into the body.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.account.model.UserInfo;
import com.tortafen.api.model.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

public class UpdateLKUserdataPost extends WebPostImpl {

	Context mContext;
	
	UserInfo mUserInfo;

	/**
	 * userInfo must be non-null; the NullPointerException it would cause in getJSONResult is not
	 * caught.
	 */
	public UpdateLKUserdataPost(Context context, UserInfo userInfo) {
		mContext = context;
		mUserInfo = userInfo;
	}

	/**
	 * The UserInfo is read when this method runs, so the body reflects edits made after
	 * construction.
	 */
	@Override
	public String getJSONResult() {
		String requestJSONData = "";
		try {
			JSONStringer jsonText = new JSONStringer();

			jsonText.object();
			jsonText.key("input_code").value(mPassCode);
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.object();// array-object
			jsonText.key("username").value(mUserInfo.getUserName());
			jsonText.key("birthday").value(mUserInfo.getBirthdayForServer());
			jsonText.key("sex").value(mUserInfo.getGenderForServer());
			jsonText.key("email").value(mUserInfo.getEmail());
			jsonText.key("living").value(mUserInfo.getLiving());
			jsonText.endObject();// array-object
			jsonText.endArray();
			jsonText.endObject();

			requestJSONData = jsonText.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// "" when JSONException is thrown.
		return requestJSONData;
	}
}

/*
 * Builds the JSON body that posts a user's name, email, birthday, sex and living values. The
 * constructor stores the five strings, and getJsonResult writes them as the single object inside
 * the input_datas array, next to input_code.
 */
package com.tortafen.lib.telematics.model.web.request.account;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class LocalKingUserDataRequest extends BaseWebPostData {
	
	String mUserName = null;
	String mEmail = null;
	String mBirthday = null;
	String mSex = null;
	String mLiving = null;
	
	/**
	 * The constructor does not touch the inherited mPassCode, so input_code carries whatever value
	 * that field already holds when getJsonResult runs.
	 */
	public LocalKingUserDataRequest(String userName, String email, String birthday, String sex, String living) {
		this.mUserName = userName;
		this.mEmail = email;
		this.mBirthday = birthday;
		this.mSex = sex;
		this.mLiving = living;
	}
	
	@Override
	public String getJsonResult() {
		String result = null;
		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			{
				jsonText.key("input_code").value(mPassCode);
				
				jsonText.key("input_datas");
				{
					jsonText.array();
					jsonText.object();
					{
						jsonText.key("username").value(mUserName);
						jsonText.key("email").value(mEmail);
						jsonText.key("birthday").value(mBirthday);
						jsonText.key("sex").value(mSex);
						jsonText.key("living").value(mLiving);
					}
					jsonText.endObject();
					jsonText.endArray();
				}
			}
			jsonText.endObject();

			result = jsonText.toString();
		} catch (JSONException e) {
			// JSONStringer throws JSONException when calls come out of order. The exception is
			// only printed, so result stays null and the caller gets null rather than a partial
			// body.
			e.printStackTrace();
		}

		return result;
	}
}

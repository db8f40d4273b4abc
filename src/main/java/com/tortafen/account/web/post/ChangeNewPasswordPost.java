/*
 * Builds the JSON request that sets a new password for an account, checked by a captcha. Each
 * getJSONResult call serializes the account, captcha and already-encoded password into the shared
 * input_code / input_datas envelope.
 */
package com.tortafen.account.web.post;

import com.tortafen.api.model.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

public class ChangeNewPasswordPost extends WebPostImpl {

	String mAccount;
	String mCaptcha;
	String mEncodePassword;

	/**
	 * Leaves mPassCode as the base class holds it, so input_code carries the inherited value.
	 */
	public ChangeNewPasswordPost(String account, String captcha,
			String encodePassword) {
		mAccount = account;
		mCaptcha = captcha;
		mEncodePassword = encodePassword;
	}
	
	public ChangeNewPasswordPost(String account, String captcha, String encodePassword, String passcode) {
		mAccount = account;
		mCaptcha = captcha;
		mEncodePassword = encodePassword;
		mPassCode = passcode;
	}

	@Override
	public String getJSONResult() {
		// Returned unchanged as "" if serialization throws JSONException.
		String requestJSONData = "";
		try {
			JSONStringer jsonText = new JSONStringer();

			jsonText.object();
			jsonText.key("input_code").value(mPassCode);
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.object();// array-object
			jsonText.key("account").value(mAccount);
			jsonText.key("captcha").value(mCaptcha);
			// The value goes out under the key "password" exactly as passed in; no encoding
			// happens in this class.
			jsonText.key("password").value(mEncodePassword);
			jsonText.endObject();// array-object
			jsonText.endArray();
			jsonText.endObject();

			requestJSONData = jsonText.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestJSONData;
	}
}

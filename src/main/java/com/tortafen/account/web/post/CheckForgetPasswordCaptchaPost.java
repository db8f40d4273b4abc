/*
 * Builds the JSON request that checks a forgot-password captcha for an account. getJSONResult
 * emits {"input_code": passcode, "input_datas": [{"account": ..., "captcha": ...}]}.
 */
package com.tortafen.account.web.post;

import com.tortafen.api.model.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

public class CheckForgetPasswordCaptchaPost extends WebPostImpl {

	String mAccount;
	String mCaptcha;

	/**
	 * Without a passcode argument, input_code takes whatever mPassCode the base class holds.
	 */
	public CheckForgetPasswordCaptchaPost(String account, String captcha) {
		mAccount = account;
		mCaptcha = captcha;
	}
	
	public CheckForgetPasswordCaptchaPost(String account, String captcha, String passcode) {
		mAccount = account;
		mCaptcha = captcha;
		mPassCode = passcode;
	}

	@Override
	public String getJSONResult() {
		// Stays "" when JSONException is thrown, so callers get an empty body instead of null.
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

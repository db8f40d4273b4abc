/*
 * Builds the JSON body that asks the service to send a password-reset captcha for one account. The
 * pass code field it fills comes from WebPostImpl.
 */
package com.tortafen.account.web.post;


import com.tortafen.api.model.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Asks the server to send a captcha for resetting the account's password.
 */
public class SendForgetPasswordCaptchaPost extends WebPostImpl {

	String mAccount;

	public SendForgetPasswordCaptchaPost(String account, String passcode) {
		mAccount = account;
		mPassCode = passcode;
	}

	@Override
	public String getJSONResult() {
		// Stays empty when a JSONStringer step fails, so the caller gets "" and never a partial
		// body.
		String requestJSONData = "";
		try {
			JSONStringer jsonText = new JSONStringer();

			jsonText.object();
			jsonText.key("input_code").value(mPassCode);
			jsonText.key("input_datas");
			jsonText.array();
			// The account goes inside a one-element list: {"input_code": code, "input_datas":
			// [{"account": account}]}.
			jsonText.object();// array-object
			jsonText.key("account").value(mAccount);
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

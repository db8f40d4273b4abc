/*
 * Builds the JSON request that verifies a registration captcha for an account on a device.
 * getJSONResult wraps the account, the imsi value and the captcha in the shared envelope of
 * input_code plus an input_datas array holding a single object.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.api.model.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

public class CheckRegisterPost extends WebPostImpl {

	String mAccount;
	String mImsi;
	String mCaptcha;
	Context mContext;


	/**
	 * The two constructors differ only in the passcode; this one keeps mPassCode as the base class
	 * holds it.
	 */
	public CheckRegisterPost(Context context, String account, String imsi, String captcha) {
		mContext = context;
		mAccount = account;
		mImsi = imsi;
		mCaptcha = captcha;
	}

	public CheckRegisterPost(Context context, String account, String imsi, String captcha, String passcode) {
		mContext = context;
		mAccount = account;
		mImsi = imsi;
		mCaptcha = captcha;
		mPassCode = passcode;
	}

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
			jsonText.key("account").value(mAccount);
			// The imsi passed to the constructor is sent under the key "HardwareKey", not under an
			// imsi key.
			jsonText.key("HardwareKey").value(mImsi);
			jsonText.key("captcha").value(mCaptcha);
			jsonText.endObject();// array-object
			jsonText.endArray();
			jsonText.endObject();

			requestJSONData = jsonText.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Empty string if building the JSON failed.
		return requestJSONData;
	}
}

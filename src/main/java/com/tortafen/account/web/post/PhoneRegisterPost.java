/*
 * Builds the JSON request that registers an account by phone for a device. getJSONResult emits the
 * shared envelope, with input_code holding the passcode and input_datas holding one object made of
 * HardwareKey and account.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.api.model.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

public class PhoneRegisterPost extends WebPostImpl {

	String mImsi;
	String mAccount;
	Context mContext;

	/**
	 * Without a passcode, input_code keeps the base-class value of mPassCode.
	 */
	public PhoneRegisterPost(Context context, String imsi, String account) {
		mContext = context;
		mImsi = imsi;
		mAccount = account;
	}
	
	public PhoneRegisterPost(Context context, String imsi, String account, String passcode) {
		mContext = context;
		mImsi = imsi;
		mAccount = account;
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
			// The imsi supplied by the caller is sent as HardwareKey; this class does not look it
			// up from the Context.
			jsonText.key("HardwareKey").value(mImsi);
			jsonText.key("account").value(mAccount);
			jsonText.endObject();// array-object
			jsonText.endArray();
			jsonText.endObject();

			requestJSONData = jsonText.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Empty string when JSONException occurs.
		return requestJSONData;
	}
}

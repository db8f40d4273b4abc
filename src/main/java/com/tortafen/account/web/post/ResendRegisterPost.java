/*
 * Builds the JSON request that resends registration for an account. getJSONResult looks up the
 * device's hardware key through UtilityApi.getIMSI(mContext) each time it runs and sends it with
 * the account inside the shared envelope.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.api.model.WebPostImpl;
import com.tortafen.api.utility.UtilityApi;

import org.json.JSONException;
import org.json.JSONStringer;

public class ResendRegisterPost extends WebPostImpl {

	String mAccount;
	Context mContext;

	/**
	 * The Context is kept only so the hardware key can be read when the body is built.
	 */
	public ResendRegisterPost(Context context, String account) {
		mContext = context;
		mAccount = account;
	}
	
	public ResendRegisterPost(Context context, String account, String passcode) {
		mContext = context;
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
			jsonText.key("account").value(mAccount);
			// The key is read here, unlike CheckRegisterPost and PhoneRegisterPost, where the
			// caller supplies it.
			jsonText.key("HardwareKey").value(
					UtilityApi.getIMSI(mContext));
			jsonText.endObject();// array-object
			jsonText.endArray();
			jsonText.endObject();

			requestJSONData = jsonText.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// "" if a JSONException was caught.
		return requestJSONData;
	}
}

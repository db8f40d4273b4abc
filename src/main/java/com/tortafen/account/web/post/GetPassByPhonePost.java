/*
 * Builds the JSON request that fetches a password by phone, sending a fixed source id, the
 * account, the password and a device id. The device id comes from UtilityApi.getIMSI(mContext),
 * called afresh each time getJSONResult runs.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.api.model.WebPostImpl;
import com.tortafen.api.utility.UtilityApi;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetPassByPhonePost extends WebPostImpl{
	
	/**
	 * Sent as the string "2" in every request; no constructor changes it.
	 */
	String mSourceId = "2";
	String mAccount;
	String mPassword;
	Context mContext;

	/**
	 * No constructor takes a passcode, so input_code always carries the inherited mPassCode.
	 */
	public GetPassByPhonePost(Context context, String account, String password) {
		mContext = context;
		mAccount = account;
		mPassword = password;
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
			jsonText.object();//array-object
			jsonText.key("sourceid").value(mSourceId);
			jsonText.key("account").value(mAccount);
			jsonText.key("password").value(mPassword);
			// This is the only value derived from the Context; it is looked up when the body is
			// built, not when the object is constructed.
			jsonText.key("did").value(UtilityApi.getIMSI(mContext));
			jsonText.endObject();//array-object
			jsonText.endArray();
			jsonText.endObject();
			
			requestJSONData = jsonText.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestJSONData;
	}
}

/*
 * Builds the JSON asking whether a hardware key is bound. Pass code "P" and key "K" give
 * {"input_code":"P","input_datas":[{"HardwareKey":"K"}]}. The key is fixed at construction, and
 * the pass code comes from the three-argument constructor or from WebPostImpl. A JSONException is
 * only printed, and the method then returns an empty string.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.api.model.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Asks whether the device, named by its hardware key, is bound to an account.
 */
public class CheckHardwareBindingPost extends WebPostImpl {

	Context mContext;
	String mHardwareKey;

	public CheckHardwareBindingPost(Context context, String hardwareKey) {
		mContext = context;
		mHardwareKey = hardwareKey;
	}

	public CheckHardwareBindingPost(Context context, String hardwareKey, String passcode) {
		// Chains to the first constructor so the context and key are set the same way, then adds
		// the pass code.
		this(context, hardwareKey);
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
			jsonText.key("HardwareKey").value(mHardwareKey);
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

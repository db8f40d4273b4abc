/*
 * Builds {"input_code": pass code, "input_datas": [{"token": token}]}. The pass code field comes
 * from WebPostImpl, and this class leaves it to subclasses to set.
 */
package com.tortafen.api.model;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Sends a device token under its pass code.
 */
public abstract class AbstractRequestToken extends WebPostImpl {
	String mToken;

	public AbstractRequestToken(String token) {
		mToken = token;
	}

	@Override
	public String getJSONResult() {
		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("input_code").value(mPassCode);
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.object();
			jsonText.key("token").value(mToken);
			jsonText.endObject();
			jsonText.endArray();
			jsonText.endObject();
			return jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// Returns an empty body when a step fails.
			return "";
		}
	}
}

/*
 * Builds {"input_code": pass code, "input_datas": [{"pushtoken": token}]}. mPassCode is inherited
 * from WebPostImpl and is not set by this class, so a subclass has to fill it.
 */
package com.tortafen.api.model;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Logs that a push message was opened, by its push token.
 */
public abstract class AbstractRequestPushClickLog extends WebPostImpl {
	String mPushToken;

	public AbstractRequestPushClickLog(String pushtoken) {
		mPushToken = pushtoken;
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
			jsonText.key("pushtoken").value(mPushToken);
			jsonText.endObject();
			jsonText.endArray();
			jsonText.endObject();
			return jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// Returns "" when any JSONStringer step fails.
			return "";
		}
	}
}

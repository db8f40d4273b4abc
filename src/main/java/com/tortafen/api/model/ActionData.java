/*
 * Parses a JSON string into an action name and an optional event epoch read from a nested value
 * object. The getters pass both stored fields through UtilityApi.adjustNull.
 */
package com.tortafen.api.model;

import com.tortafen.api.utility.JsonApi;
import com.tortafen.api.utility.UtilityApi;

import org.json.JSONObject;

public class ActionData {

	public static final String JSON_KEY_ACTION = "action";
	public static final String JSON_KEY_VALUE = "value";
	public static final String JSON_KEY_EVENTEPOCH = "eventepoch";

	private static final String TAG = "ActionData";

	public String mAction;
	public String mEventepoch;

	public static ActionData parsingData(String jsonStr) {
		ActionData ad = new ActionData();

		try {
			JSONObject jobject = new JSONObject(jsonStr);

			ad.mAction = jobject.optString(JSON_KEY_ACTION);
			// The epoch is read only when JsonApi.checkObjNotEmpty accepts the value key;
			// otherwise mEventepoch stays null.
			if(JsonApi.checkObjNotEmpty(jobject, JSON_KEY_VALUE)) {
				ad.mEventepoch = jobject
						.getJSONObject(JSON_KEY_VALUE)
						.optString(JSON_KEY_EVENTEPOCH);
			}
		} catch(Exception e) {
			// Parse failures are only printed, so a malformed string still returns an ActionData
			// with whatever was set before the failure.
			e.printStackTrace();
		}

		return ad;
	}

	public String getAction() {
		return UtilityApi.adjustNull(mAction);
	}

	public String getEventepoch() {
		return UtilityApi.adjustNull(mEventepoch);
	}
}

/*
 * Holds one message string, taken from the msg key of a JSON object or from the first element of a
 * JSON array; mMsg starts as an empty string.
 */
package com.tortafen.api.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMsgResult extends WebResultAbstract {
	
	public static final String JSON_KEY_MSG = "msg";
	private String mMsg = "";
	
	public GetMsgResult(String jsonStr) {
		super(jsonStr , true);
	}
	
	public GetMsgResult(JSONObject json) {
		super(json , true);
	}

	@Override
	public void parsingData(JSONObject jdata) {
		mMsg = jdata.optString(JSON_KEY_MSG);
	}

	@Override
	public void parsingData(JSONArray jdata) {
		// opt returns null for an empty array, which leaves mMsg unchanged.
		Object jmsg = jdata.opt(0);
		if(jmsg != null)
			mMsg = jmsg.toString();
	}
	
	public String getMsg () {
		return mMsg;
	}
}

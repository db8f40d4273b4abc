/*
 * Builds JSON holding only the pass code and an empty input_datas array; pass code "P" gives
 * {"input_code":"P","input_datas":[]}. Subclasses reuse it unchanged. A JSONException is only
 * printed, and the method then returns an empty string.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.api.model.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * A request with no data but its pass code.
 */
public class NoMessagePost extends WebPostImpl {

	Context mContext;

	public NoMessagePost(Context context) {
		mContext = context;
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
			jsonText.endArray();
			jsonText.endObject();

			requestJSONData = jsonText.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestJSONData;
	}
}

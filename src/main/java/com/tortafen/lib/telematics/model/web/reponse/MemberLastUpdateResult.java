/*
 * Reads "lastuploadtime" and "count" from the first object of a member last-update response. One
 * constructor takes the raw response through the base class. The other takes an array that has
 * already been parsed.
 */
package com.tortafen.lib.telematics.model.web.reponse;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberLastUpdateResult extends BaseWebResponseData {

	private long mLastUploadTime;
	private int mCount;

	public MemberLastUpdateResult(String jsonData) {
		super(jsonData);
	}

	
	public MemberLastUpdateResult(JSONArray jsonArray){
		// Passes a fixed response string with output_code 1 to the base class, then parses
		// jsonArray. Because that parse runs after super, the fields come from jsonArray.
		super("{\"output_code\":1,\"output_data\":[{\"code\":\"\"}]}");
	
		parsingData(jsonArray);
	}

	public int getServerFavCount() {
		return mCount;
	}

	public long getLastUploadTime() {

		return mLastUploadTime;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {

		try {
			// A JSONException, for example from an empty array, leaves the count and the time at
			// 0.
			JSONObject jsonObjInArray = _jsonResult.getJSONObject(0);
			if (!jsonObjInArray.isNull("lastuploadtime")) {

				mLastUploadTime = jsonObjInArray.getLong("lastuploadtime");

			}

			if (!jsonObjInArray.isNull("count")) {

				mCount = jsonObjInArray.getInt("count");

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}

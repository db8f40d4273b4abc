/*
 * Holds four DC_ fields read from the first object of a result array: a URL, an image string, a
 * type and a record time.
 */
package com.tortafen.lib.telematics.model.web.reponse.kmpt;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetKmptCameraResult extends BaseWebResponseData {
	
	String mDcUrl;
	String mDcImage;
	String mDcType;
	String mRecordTime;
	
	public GetKmptCameraResult(String jsonData) {
		super(jsonData);
	}
	
	/**
	 * Takes an already-parsed object and hands it to the base class in place of the text form.
	 */
	public GetKmptCameraResult(JSONObject jsonData) {
		super(jsonData);
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {
		JSONObject jsonResult;
		
		try {
			jsonResult = _jsonResult.getJSONObject(0);
			// optString gives an empty string for a missing key. All four reads share one try, so
			// an empty array leaves every field null.
			mDcUrl = jsonResult.optString("DC_Url");
			mDcImage = jsonResult.optString("DC_Image");
			mDcType = jsonResult.optString("DC_Type");
			mRecordTime = jsonResult.optString("DC_RecordTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getUrl() {
		return mDcUrl;
	}
	
	/**
	 * Returns the DC_Image value as it came; no decoding happens here.
	 */
	public String getImageByBase64Encode() {
		return mDcImage;
	}

	/**
	 * Declared as Object, although the stored value is the DC_Type string.
	 */
	public Object getType() {
		return mDcType;
	}
	
	public Object getRecordTime() {
		return mRecordTime;
	}
}

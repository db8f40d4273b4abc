/*
 * Turns every object in a result array into a KmptCctvInfoResult that holds a camera id, a name
 * and a latitude and longitude. The list comes back from getCctvList in array order.
 */
package com.tortafen.lib.telematics.model.web.reponse.kmpt;

import com.tortafen.lib.telematics.model.BaseWebResponseData;
import com.tortafen.lib.telematics.utility.CommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KmptCctvInfoByNodeIdResult extends BaseWebResponseData {
	
	ArrayList<KmptCctvInfoResult> mCctvInfoReslutList;
	
	public KmptCctvInfoByNodeIdResult(String kmptJsonObject) {
		super(kmptJsonObject);
	}
	
	public KmptCctvInfoByNodeIdResult(JSONObject kmptJsonObject) {
		super(kmptJsonObject);
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {
		// A new list is made on each call, so a repeat call replaces the earlier results.
		mCctvInfoReslutList = new ArrayList<KmptCctvInfoResult>();

		int size = _jsonResult.length();
		for (int i = 0 ; i < size ; i++) {
			// The try is per element, so an element that is not an object is skipped and the rest
			// are still added.
			try {
				mCctvInfoReslutList.add(new KmptCctvInfoResult(_jsonResult.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public ArrayList<KmptCctvInfoResult> getCctvList() {
		return mCctvInfoReslutList;
	}
	
	/**
	 * Not static, so each instance is tied to the enclosing result object and can only be made
	 * through one.
	 */
	public class KmptCctvInfoResult {
		
		int mCameraId;
		String mCameraName;
		float mLat;
		float mLon;
		
		public KmptCctvInfoResult(JSONObject jsonObject) {
			mCameraId = jsonObject.optInt("CameraId");
			mCameraName = jsonObject.optString("CameraName");
			// Lat and Lon are read with optInt before CommonUtility.convertFloat is applied. A
			// missing key gives 0, and a fractional value such as 25.7 becomes 25 first.
			mLat = CommonUtility.convertFloat(jsonObject.optInt("Lat"));
			mLon = CommonUtility.convertFloat(jsonObject.optInt("Lon"));
		}
		
		public int getCameraId() {
			return mCameraId;
		}
		
		public String getCameraName() {
			return mCameraName;
		}
		
		public float getLat() {
			return mLat;
		}
		
		public float getLon() {
			return mLon;
		}
	}
}

package com.tortafen.lib.telematics.model.web.reponse.kmpt;

import com.tortafen.lib.telematics.model.web.reponse.weather.KmptWeatherResult;
import com.tortafen.lib.telematics.utility.CommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@link KmptNodeByRouteIdResult} is for composing the object with the information every interested node.
 */
public class KmptNodeByRouteIdResult {

	int mNodeId;
	String mNodeName;
	int mNodeSpeed;
	int mMeter;
	float mLat;
	float mLon;
	int mFromMeter;
	int mToMeter;
	int mCameraCount;
	String mSectionId;
	String mSpeedTimestamp;
	
	KmptOtherRoadInfo mKmptOtherRoadInfo;
	KmptWeatherResult mKmptWeatherResult;

	public KmptNodeByRouteIdResult(JSONObject kmptJsonObject) {
		// Any failure leaves the remaining fields at their defaults rather than failing
		// construction.
		try {

			mNodeId = kmptJsonObject.optInt("node_Id");
			mNodeName = kmptJsonObject.optString("node_Name");

			mNodeSpeed = kmptJsonObject.optInt("NodeSpeed");
			
			mMeter = kmptJsonObject.optInt("meter");
			
			// Lat and Lon are read as strings, with "0.0" when missing.
			mLat = CommonUtility.convertFloat(kmptJsonObject.optString("Lat", "0.0"));
			mLon = CommonUtility.convertFloat(kmptJsonObject.optString("Lon", "0.0"));

			mCameraCount = kmptJsonObject.optInt("Camera_Count");
			
			mSectionId = kmptJsonObject.optString("SectionID");
			
			mSpeedTimestamp = kmptJsonObject.optString("SpeedTime");
			
			mKmptOtherRoadInfo = optJsonOtherRoadInfo(kmptJsonObject);
			
			mKmptWeatherResult = optJsonWeatherResult(kmptJsonObject);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	KmptOtherRoadInfo optJsonOtherRoadInfo(JSONObject jsonObject) {
		KmptOtherRoadInfo kmptOtherRoadInfo = null;
		
		// A missing OtherRoadInfo gives null, not an empty object.
		JSONObject otherRoadInfoObject = jsonObject.optJSONObject("OtherRoadInfo");
		if (otherRoadInfoObject != null) {
			kmptOtherRoadInfo = new KmptOtherRoadInfo(otherRoadInfoObject);
		}
		
		return kmptOtherRoadInfo;
	}
	
	KmptWeatherResult optJsonWeatherResult(JSONObject jsonObject) {
		KmptWeatherResult kmptWeatherResult = null;
		
		JSONObject weatherObject = jsonObject.optJSONObject("WeatherInfo");
		if (weatherObject != null) {
			kmptWeatherResult = new KmptWeatherResult(weatherObject);
		}
		
		return kmptWeatherResult;
	}

	/**
	 * Clear extra message data.
	 */
	public void clearExtraData() {
		mNodeId = 0;
		// Speed goes to -1, not 0, after clearing, so callers can tell it apart from a reported
		// speed of 0. Name, position and weather are kept.
		mNodeSpeed = -1;
		mCameraCount = 0;
		mKmptOtherRoadInfo = null;
	}

	public int getWeatherState() {
		// Without weather info the state is 0.
		return mKmptWeatherResult == null ? 0 : mKmptWeatherResult.getStateId();
	}
	
	/**
	 * The innerclass {@link Builder} is for creating {@link KmptNodeByRouteIdResult} if need,<br/> 
	 * and do not let this class to assure it has only one layer or object.
	 */
	public static class Builder {

		/**
		 * Parsing the json object and wrap into the {@link KmptNodeByRouteIdResult} object which will be used later.
		 * @param _jsonObjectResult (1) The json which is the response message from the api.
		 * @return An ArrayList of {@link KmptNodeByRouteIdResult} which each would be like a snapshot of the message that should be brought to customer.
		 */
		public static ArrayList<KmptNodeByRouteIdResult> create(JSONObject _jsonObjectResult) {
			
			// The route id is read but its value is not kept.
			_jsonObjectResult.optInt("route_id");
			int i;
			JSONArray jsonArrayNodeList = _jsonObjectResult.optJSONArray("NodeList");
			KmptNodeByRouteIdResult result; 
			ArrayList<KmptNodeByRouteIdResult> resultList = new ArrayList<KmptNodeByRouteIdResult>();
			
			// A missing NodeList throws NullPointerException here, and that is not caught.
			int count = jsonArrayNodeList.length();
			for (i = 0 ; i < count ; i++) {
				try {
					// A bad node entry is skipped and the rest are still built.
					result = new KmptNodeByRouteIdResult(jsonArrayNodeList.getJSONObject(i));
					
					resultList.add(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	
			return resultList;
		}
		
		public static ArrayList<KmptNodeByRouteIdResult> create(JSONArray _jsonArrayResult) {
			int i;
			
			KmptNodeByRouteIdResult result; 
			ArrayList<KmptNodeByRouteIdResult> resultList = new ArrayList<KmptNodeByRouteIdResult>();
			
			int count = _jsonArrayResult.length();
			for (i = 0 ; i < count ; i++) {
				try {
					result = new KmptNodeByRouteIdResult(_jsonArrayResult.getJSONObject(i));
					
					resultList.add(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return resultList;
		}
		
	}
	
	public int getNodeId() {
		return mNodeId;
	}

	public String getNodeName() {
		return mNodeName;
	}

	public int getNodeSpeed() {
		return mNodeSpeed;
	}

	public int getMeter() {
		return mMeter;
	}

	public int getCameraCount() {
		return mCameraCount;
	}

	public String getSectionID() {
		return mSectionId;
	}

	public String getSpeedTimestamp() {
		return mSpeedTimestamp;
	}
	
	public float getLon() {
		return mLon;
	}
	
	public float getLat() {
		return mLat;
	}

	public KmptOtherRoadInfo getKmptOtherRoadInfo() {
		return mKmptOtherRoadInfo;
	}

	public void setKmptOtherRoadInfo(KmptOtherRoadInfo kmptOtherRoadInfo) {
		this.mKmptOtherRoadInfo = kmptOtherRoadInfo;
	}

}

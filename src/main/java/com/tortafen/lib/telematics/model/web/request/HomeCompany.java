/*
 * Holds one saved place (type, name, road id, coordinates, city, town and address) and converts it
 * in both directions. The JSONObject constructor reads the same keys that getJsonResult writes,
 * and the Gson names on the fields match them too, so output from getJsonResult can be fed back
 * into that constructor. The extra citusX and citusY keys are always written as 0 and are never
 * read back.
 */
package com.tortafen.lib.telematics.model.web.request;

import com.google.gson.annotations.SerializedName;
import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class HomeCompany extends BaseWebPostData {
	
	@SerializedName("type")
	int mType;
	@SerializedName("name")
	String mName;
	@SerializedName("roadId")
	int mRoadId;
	@SerializedName("Lat")
	double mLat;
	@SerializedName("Lon")
	double mLon;
	@SerializedName("city")
	String mCity;
	@SerializedName("town")
	String mTown;
	@SerializedName("addr")
	String mAddress;
	
	
	/**
	 * Missing keys fall back to org.json defaults: 0 for the ints, an empty string for the strings
	 * and NaN for Lat and Lon.
	 */
	public HomeCompany(JSONObject jsonObject) {
		mType = jsonObject.optInt("type");
		mName = jsonObject.optString("name");
		mRoadId = jsonObject.optInt("roadId");
		mLat = jsonObject.optDouble("Lat");
		mLon = jsonObject.optDouble("Lon");
		mCity = jsonObject.optString("city");
		mTown = jsonObject.optString("town");
		mAddress = jsonObject.optString("addr");	
	}
	
	/**
	 * Leaves the numbers at 0 and the strings null until the setters run.
	 */
	public HomeCompany() {
		super();
	}

	
	@Override
	public String getJsonResult() {
		String result = null;
		try {
			JSONStringer jsonText = new JSONStringer();
			
			jsonText.object();
			
			jsonText.key("type").value(mType);
			jsonText.key("name").value(mName);
			jsonText.key("citusX").value(0L);
			jsonText.key("citusY").value(0L);
			jsonText.key("roadId").value(mRoadId);
			jsonText.key("city").value(mCity);
			jsonText.key("town").value(mTown);
			// A NaN coordinate makes the stringer throw, so getJsonResult then returns null.
			jsonText.key("Lat").value(mLat);
			jsonText.key("Lon").value(mLon);
			jsonText.key("addr").value(mAddress);
			jsonText.endObject();
			result = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}


	public void setAddress(String address) {
		this.mAddress = address;
	}


	public void setLat(double lat) {
		this.mLat = lat;
	}


	public void setLon(double lon) {
		this.mLon = lon;
	}


	public void setCityTown(String city, String town) {
		this.mCity = city;
		this.mTown = town;
	}
	
	public String getAddress() {
		return mAddress;
	}
	
	public double getLat() {
		return mLat;
	}
	
	public double getLon() {
		return mLon;
	}

	public String getCity() {
		return mCity;
	}

	public String getTown() {
		return mTown;
	}
}

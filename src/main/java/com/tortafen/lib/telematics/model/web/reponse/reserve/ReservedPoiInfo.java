/*
 * Holds one saved point of interest read from a JSON object, with integer coordinates turned into
 * decimal degrees on request. It can also be built from a name alone, which leaves every other
 * field at zero or null.
 */
package com.tortafen.lib.telematics.model.web.reponse.reserve;

import com.tortafen.lib.telematics.utility.CommonUtility;

import org.json.JSONObject;

public class ReservedPoiInfo {

	String mName;
	int UserId;
	String mHardwareKey;
	String mPoiId;
	int mFavoriteId;
	int mIsRead;
	int mRowId;

	String mCreatedTime;
	int mLon;
	int mLat;

	String mCity;
	String mTown;
	String mAddress;
	String mUbcode;
	int mFavType;

	public ReservedPoiInfo(JSONObject jsonObject) {
		parsingData(jsonObject);
	}

	public ReservedPoiInfo(String name) {
		mName = name;
	}

	public void parsingData(JSONObject jsonObject) {
		// A null object leaves every field unset. Missing keys give 0 through optInt and an empty
		// string through optString.
		if (jsonObject != null) {
			mRowId = jsonObject.optInt("RowId");
			UserId = jsonObject.optInt("UserId");
			mHardwareKey = jsonObject.optString("HardwareKey");
			mPoiId = jsonObject.optString("PoiId");
			mFavoriteId = jsonObject.optInt("FavoriteId");
			// coordinates are in micro-degrees
			mLat = jsonObject.optInt("Lat");
			mLon = jsonObject.optInt("Lon");
			mIsRead = jsonObject.optInt("IsRead");
			mCreatedTime = jsonObject.optString("CreatedTime");
			mName = jsonObject.optString("Name");

			// These keys are lower-case, unlike the capitalised keys above, and both sets are read
			// from the same object.
			mCity = jsonObject.optString("city");
			mTown = jsonObject.optString("town");
			mAddress = jsonObject.optString("address");
			mUbcode = jsonObject.optString("ubcode");
			mFavType = jsonObject.optInt("favType");
		}
	}

	public String getName() {
		return mName;
	}

	public int getRowId() {
		return mRowId;
	}

	public int getLat() {
		return mLat;
	}

	public int getLon() {
		return mLon;
	}

	public double getLatDouble() {
		// Example: a stored value of 25038728 gives 25.038728.
		return mLat / 1000000.0;
	}

	public double getLonDouble() {
		return mLon / 1000000.0;
	}

	public String getCityTown() {
		// Delegates joining city and town to CommonUtility.
		return CommonUtility.getCityTown(mCity, mTown);
	}
	
	public String getAddress()
	{
		// The null case only comes from the name-only constructor, because parsingData fills this
		// field through optString.
		return (mAddress == null) ? "" : mAddress;
	}
	
	public String getUbcode()
	{
		return (mUbcode == null) ? "" : mUbcode;
	}
	
	public int getFavType()
	{
		return mFavType;
	}

}

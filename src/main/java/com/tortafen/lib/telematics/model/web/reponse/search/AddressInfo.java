/*
 * Wraps one address-lookup result object and keeps its original JSON text. It exposes city, town,
 * street address and full address, and splits the "lat,lon" location string into numbers on demand
 * through PoiInfo.splitLocation.
 */
package com.tortafen.lib.telematics.model.web.reponse.search;

import org.json.JSONObject;

public class AddressInfo {

	String mCity;
	String mTown;
	String mAddress;
	String mAllAddress;
	String mLocationLatLon;
	String mRawData;

	public AddressInfo(JSONObject result) {
		// The raw text is captured before parsing, and a null result throws here.
		mRawData = result.toString();
		parsingData(result);
	}

	/*
	 * { "city": "台北市", "town": "信義區", "alladdr": "台北市信義區市府路45號",
	 * "location": "25.038728,121.566974" }
	 */
	public void parsingData(JSONObject jsonObject) {
		mCity = jsonObject.optString("city");
		mTown = jsonObject.optString("town");
		mAllAddress = jsonObject.optString("alladdr");
		mAddress = jsonObject.optString("address");
		mLocationLatLon = jsonObject.optString("location");
	}

	public String getAddress() {
		return mAddress;
	}

	public String getFullAddress() {
		return mAllAddress;
	}
	
	public double getLocationLat() {
		// For "25.038728,121.566974", index 0 gives 25.038728. A missing or null location cannot
		// be parsed as a number, so 0.0 comes back.
		return PoiInfo.splitLocation(mLocationLatLon, 0);
	}

	public double getLocationLon() {
		return PoiInfo.splitLocation(mLocationLatLon, 1);
	}

	public String getCity() {
		return mCity;
	}

	public String getTown() {
		return mTown;
	}

	public String getRawData() {
		return mRawData;
	}
}

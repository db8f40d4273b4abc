/*
 * Holds one user's service period and stop time read from JSON, and supports Java serialization;
 * the no-argument constructor fills empty strings and zero epochs instead.
 */
package com.tortafen.lib.telematics.model.market;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserServicesItem implements Serializable{

	String mPeriodS;
	String mPeriodE;
	String mStopTime;
	String mStopTimeEpoch;
	int mPeriodSEpoch;
	int mPeriodEEpoch;
	int mUseStatus;
	
	public UserServicesItem() {
		init();
	}

	public UserServicesItem(JSONObject jsonObject) throws JSONException {
		parsingJson(jsonObject);
	}

	/**
	 * Missing keys default to 0 or an empty string; StopTimeEpoch is kept as text while the period
	 * epochs are ints.
	 */
	void parsingJson(JSONObject jsonObject) throws JSONException {

		mUseStatus = jsonObject.optInt("UseStatus", 0);
		mPeriodS = jsonObject.optString("PeriodS", "");
		mPeriodE = jsonObject.optString("PeriodE", "");
		mPeriodSEpoch = jsonObject.optInt("PeriodSEpoch", 0);
		mPeriodEEpoch = jsonObject.optInt("PeriodEEpoch", 0);
		mStopTime = jsonObject.optString("StopTime", "");
		mStopTimeEpoch = jsonObject.optString("StopTimeEpoch", "");
	}

	/**
	 * mUseStatus is not set here and keeps its default of 0.
	 */
	void init() {
		mPeriodS = "";
		mPeriodE = "";
		mPeriodSEpoch = 0;
		mPeriodEEpoch = 0;
		mStopTime = "";
		mStopTimeEpoch = "";
	}
}

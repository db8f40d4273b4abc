/*
 * Parses a purchase state response from the first result object into fields for the app, product,
 * purchase time and state, auto-renew, store, trial days, start and expiry times, and an expired
 * flag. A key is copied only when it is present and not JSON null, so absent keys leave the field
 * null, 0 or false.
 */
package com.tortafen.lib.telematics.model.web.reponse;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPurchaseStateResult extends BaseWebResponseData {

	String mAppName;
	String mAppPackageName;
	String mProductId;
	String mPurchaseTime;
	String mPurchaseState;
	String mAutoRenewing;
	int mPurchaseStore;
	String mTrailDay;
	long mStartTimeMillis;
	long mExpiryTimeMillis;
	boolean mIsExpired;

	public GetPurchaseStateResult(String rawData) {
		super(rawData);
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {
		try {
			// On an empty array, getJSONObject throws a JSONException. The catch below logs it and
			// leaves every field unset.
			JSONObject jsonObject = _jsonResult.getJSONObject(0);
			// An object with no keys returns early, with all fields at their defaults.
			if (jsonObject == null || jsonObject.length() <= 0) {
				return;
			}

			if (!jsonObject.isNull("AppName")) {
				mAppName = jsonObject.getString("AppName");
			}

			if (!jsonObject.isNull("AppPackageName")) {
				mAppPackageName = jsonObject.getString("AppPackageName");
			}

			if (!jsonObject.isNull("productId")) {
				mProductId = jsonObject.getString("productId");
			}

			if (!jsonObject.isNull("purchaseTime")) {
				mPurchaseTime = jsonObject.getString("purchaseTime");
			}

			if (!jsonObject.isNull("purchaseState")) {
				mPurchaseState = jsonObject.getString("purchaseState");
			}

			if (!jsonObject.isNull("autoRenewing")) {
				mAutoRenewing = jsonObject.getString("autoRenewing");
			}

			// Values are read in the order written, inside one try. A value that getInt or getLong
			// cannot convert aborts the rest of the parse, leaving later fields such as the expiry
			// times unset.
			if (!jsonObject.isNull("purchaseStore")) {
				mPurchaseStore = jsonObject.getInt("purchaseStore");
			}

			if (!jsonObject.isNull("trailDay")) {
				mTrailDay = jsonObject.getString("trailDay");
			}

			if (!jsonObject.isNull("startTimeMillis")) {
				mStartTimeMillis = jsonObject.getLong("startTimeMillis");
			}

			if (!jsonObject.isNull("expiryTimeMillis")) {
				mExpiryTimeMillis = jsonObject.getLong("expiryTimeMillis");
			}

			if (!jsonObject.isNull("isExpired")) {
				mIsExpired = jsonObject.getBoolean("isExpired");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}

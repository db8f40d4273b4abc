/*
 * Parses the car record returned by a user car update from the first result object. It copies user
 * id, hardware key, brand, model, manufacture year and vehicle licence as strings, plus the create
 * and update epochs as longs. A key is copied only when present and not null. The getters return
 * these values, with null or 0 for absent keys.
 */
package com.tortafen.lib.telematics.model.web.reponse;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserCarInformationResult extends BaseWebResponseData {

	String mUserId;
	String mHardwareKey;
	String mBrand;
	String mModel;
	String mManufactureYear;
	String mVehicleLicense;
	long mCreateEpoch;
	long mUpdateEpoch;

	public UpdateUserCarInformationResult(String rawData) {
		super(rawData);
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {
		try {
			// On an empty array, getJSONObject throws. The catch logs the exception and every
			// field stays unset.
			JSONObject jsonObject = _jsonResult.getJSONObject(0);

			if (jsonObject == null || jsonObject.length() <= 0) {
				return;
			}

			if (!jsonObject.isNull("UserId")) {
				mUserId = jsonObject.getString("UserId");
			}

			if (!jsonObject.isNull("HardwareKey")) {
				mHardwareKey = jsonObject.getString("HardwareKey");
			}

			if (!jsonObject.isNull("Brand")) {
				mBrand = jsonObject.getString("Brand");
			}

			if (!jsonObject.isNull("Model")) {
				mModel = jsonObject.getString("Model");
			}

			if (!jsonObject.isNull("ManufactureYear")) {
				mManufactureYear = jsonObject.getString("ManufactureYear");
			}

			if (!jsonObject.isNull("VehicleLicense")) {
				mVehicleLicense = jsonObject.getString("VehicleLicense");
			}

			// The epochs are read last, with getLong. A value it cannot convert aborts the parse,
			// but the string fields above are already set by then.
			if (!jsonObject.isNull("CreateEpoch")) {
				mCreateEpoch = jsonObject.getLong("CreateEpoch");
			}

			if (!jsonObject.isNull("UpdateEpoch")) {
				mUpdateEpoch = jsonObject.getLong("UpdateEpoch");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getUserId() {
		return mUserId;
	}

	public String getHardwareKey() {
		return mHardwareKey;
	}

	public String getBrand() {
		return mBrand;
	}

	public String getModel() {
		return mModel;
	}

	public String getManufactureYear() {
		return mManufactureYear;
	}

	public String getVehicleLicense() {
		return mVehicleLicense;
	}

	/**
	 * Returns the stored CreateEpoch value exactly as the server sent it.
	 */
	public long getCreateUtcTime() {
		return mCreateEpoch;
	}

	/**
	 * Returns the stored UpdateEpoch value, or 0 when the key was absent.
	 */
	public long getUpdateUctTime() {
		return mUpdateEpoch;
	}

}

/*
 * Holds one car-information record taken from a web response, exposing it through getters and
 * setters. parsingData(JSONArray) reads the first array element and copies ten keyed values into
 * the fields; the JSONObject overload assigns nothing. The String getters pass their field through
 * UtilityApi.adjustNull, while the int getters return the stored number. Setters write fields
 * directly, so a value set after parsing replaces the parsed one.
 */
package com.tortafen.account.web.parse;

import com.tortafen.account.utility.UtilityApi;
import com.tortafen.api.model.WebResultAbstract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserCarInformationParse extends WebResultAbstract{

	/**
	 * Response keys read by parsingData(JSONArray); each one fills the field of the matching name.
	 */
	public static final String JSON_KEY_USER_ID = "UserId";
	public static final String JSON_KEY_HARDWAREKEY = "HardwareKey";
	public static final String JSON_KEY_BRAND = "Brand";
	public static final String JSON_KEY_MODEL = "Model";
	public static final String JSON_KEY_MANUFACTURE_YEAR = "ManufactureYear";
	public static final String JSON_KEY_VEHICLE_LICENSE = "VehicleLicense";
	public static final String JSON_KEY_CREATED_TIME = "CreatedTime";
	public static final String JSON_KEY_UPDATE_TIME = "UpdateTime";
	public static final String JSON_KEY_CREATE_EPOCH ="CreateEpoch";
	public static final String JSON_KEY_UPDATE_EPOCH ="UpdateEpoch";
	
	/**
	 * 
	 * @param jsonData JsonArray
	 */
	public UpdateUserCarInformationParse(String jsonData) {
		// Both constructors hand the raw response and the same flag to the base class; this class
		// adds no setup of its own.
		super(jsonData, true);
	}

	/**
	 * 
	 * @param jsonData JsonObject
	 */
	public UpdateUserCarInformationParse(JSONObject jsonData) {
		super(jsonData, true);
	}

	/**
	 * A response given as a JSON object leaves every field at its default: 0 for ints and null for
	 * Strings.
	 */
	@Override
	public void parsingData(JSONObject jsonResult) {
	}

	@Override
	public void parsingData(JSONArray jsonResult) {
        try {
        	// Only element 0 is read and any later elements are ignored. An empty array, or a
        	// first element that is not an object, throws JSONException here; because this is the
        	// first step, every field then keeps its default.
        	JSONObject jsonObject = jsonResult.getJSONObject(0);
        	
        	// The opt* lookups do not throw on a missing key: optInt yields 0 and optString yields
        	// "", so a record without Brand sets mBrand to "" rather than null.
        	mUserId = jsonObject.optInt(JSON_KEY_USER_ID);
        	mHardwareKey = jsonObject.optString(JSON_KEY_HARDWAREKEY);
        	mBrand = jsonObject.optString(JSON_KEY_BRAND);
        	mModel = jsonObject.optString(JSON_KEY_MODEL);
        	mManufactureYear = jsonObject.optString(JSON_KEY_MANUFACTURE_YEAR);
        	mVehicleLicense = jsonObject.optString(JSON_KEY_VEHICLE_LICENSE);
        	mCreatedTime = jsonObject.optString(JSON_KEY_CREATED_TIME);
        	mUpdateTime = jsonObject.optString(JSON_KEY_UPDATE_TIME);
        	// The epochs are stored as int; a numeric string such as "1700" is converted by
        	// optInt, and anything it cannot read becomes 0.
        	mCreateEpoch = jsonObject.optInt(JSON_KEY_CREATE_EPOCH);
        	mUpdateEpoch = jsonObject.optInt(JSON_KEY_UPDATE_EPOCH);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private int mUserId;
	private String mHardwareKey;
	private String mBrand;
	private String mModel;
	private String mManufactureYear;
	private String mVehicleLicense;
	private String mCreatedTime;
	private String mUpdateTime;
	private int mCreateEpoch;
	private int mUpdateEpoch;
	
	public int getUserId() {
		return mUserId;
	}

	/**
	 * The Integer argument is unboxed into an int field, so passing null throws
	 * NullPointerException.
	 */
	public void setUserId(Integer UserId) {
		mUserId = UserId;
	}

	public String getHardwareKey() {
		// Each String getter returns its field after UtilityApi.adjustNull, not the stored
		// reference itself.
		return UtilityApi.adjustNull(mHardwareKey);
	}

	public void setHardwareKey(String HardwareKey) {
		mHardwareKey = HardwareKey;
	}

	public String getBrand() {
		return UtilityApi.adjustNull(mBrand);
	}

	public void setBrand(String Brand) {
		mBrand = Brand;
	}

	public String getModel() {
		return UtilityApi.adjustNull(mModel);
	}

	public void setModel(String Model) {
		mModel = Model;
	}

	public String getManufactureYear() {
		return UtilityApi.adjustNull(mManufactureYear);
	}

	public void setManufactureYear(String ManufactureYear) {
		mManufactureYear = ManufactureYear;
	}

	public String getVehicleLicense() {
		return UtilityApi.adjustNull(mVehicleLicense);
	}

	public void setVehicleLicense(String VehicleLicense) {
		mVehicleLicense = VehicleLicense;
	}

	public String getCreatedTime() {
		return UtilityApi.adjustNull(mCreatedTime);
	}

	public void setCreatedTime(String CreatedTime) {
		mCreatedTime = CreatedTime;
	}

	public String getUpdateTime() {
		return UtilityApi.adjustNull(mUpdateTime);
	}

	public void setUpdateTime(String UpdateTime) {
		mUpdateTime = UpdateTime;
	}

	public int getCreateEpoch() {
		return mCreateEpoch;
	}

	public void setCreateEpoch(Integer CreateEpoch) {
		mCreateEpoch = CreateEpoch;
	}

	public int getUpdateEpoch() {
		return mUpdateEpoch;
	}

	public void setUpdateEpoch(Integer UpdateEpoch) {
		mUpdateEpoch = UpdateEpoch;
	}
}

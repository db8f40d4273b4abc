/*
 * Reads one vehicle record from the first object of a JSON array response into private fields:
 * user id, hardware key, brand, model, year, plate, created and updated dates, and their epoch
 * ints. The getters return the parsed values, with the string getters passing through the account
 * package's adjustNull. The setters let callers overwrite any field after parsing. The JSONObject
 * overload is empty, so only array results fill anything.
 */
package com.tortafen.account.web.parse;

import com.tortafen.account.utility.UtilityApi;
import com.tortafen.api.model.WebResultAbstract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCarInformationParse extends WebResultAbstract {
	
	 public static final String JSON_KEY_USER_ID = "UserId";
	 public static final String JSON_KEY_HARDWAREKEY = "HardwareKey";
	 public static final String JSON_KEY_BRAND = "Brand";
	 public static final String JSON_KEY_MODEL = "Model";
	 public static final String JSON_KEY_MANUFACTURE_YEAR = "ManufactureYear";
	 public static final String JSON_KEY_VEHICLE_LICENSE = "VehicleLicense";
	 public static final String JSON_KEY_CREATED_TIME = "CreatedTime";
	 public static final String JSON_KEY_UPDATE_TIME = "UpdateTime";
	 public static final String JSON_KEY_CREATE_EPOCH = "CreateEpoch";
	 public static final String JSON_KEY_UPDATE_EPOCH = "UpdateEpoch";
	 
	 private int mUserId;									//user id
	 private String mHardwareKey;						//車載機獨有KEY
	 private String mBrand;								//廠牌
	 private String mModel;								//車型
	 private String mManufactureYear;				//出廠年份 
	 private String mVehicleLicense;					//車牌號碼
	 private String mCreatedTime;                      //車號建立日期 (YYYY-MM-DD)
	 private String mUpdateTime; 					   //車號更新日期 (YYYY-MM-DD)
	 private int mCreateEpoch;						   //車號建立yyyyMMdd
	 private int mUpdateEpoch;						   //車號更新yyyyMMdd

	public GetCarInformationParse(String jsonData) {
		super(jsonData, true);
	}

	public GetCarInformationParse(JSONObject jsonData) {
		super(jsonData, true);
	}

	@Override
	public void parsingData(JSONObject jsonResult) {
		
	}

	@Override
	public void parsingData(JSONArray jsonResult) {
		
		try {
			// An empty array or a non-object first element throws before any field is set. The
			// catch only prints it, so every field stays null or 0.
			JSONObject jsonObject = jsonResult.getJSONObject(0);
			// Missing keys do not throw: optInt gives 0 and optString gives "", so a partial
			// record still parses without error.
			mUserId = jsonObject.optInt(JSON_KEY_USER_ID);	
			mHardwareKey = jsonObject.optString(JSON_KEY_HARDWAREKEY);
			mBrand = jsonObject.optString(JSON_KEY_BRAND);
			mModel = jsonObject.optString(JSON_KEY_MODEL);
			mManufactureYear = jsonObject.optString(JSON_KEY_MANUFACTURE_YEAR);
			mVehicleLicense = jsonObject.optString(JSON_KEY_VEHICLE_LICENSE);
			mCreatedTime = jsonObject.optString(JSON_KEY_CREATED_TIME);
			mUpdateTime = jsonObject.optString(JSON_KEY_UPDATE_TIME);
			// optInt also converts a numeric string, so "123" and 123 both give 123, while a
			// non-numeric value gives 0.
			mCreateEpoch = jsonObject.optInt(JSON_KEY_CREATE_EPOCH);	
			mUpdateEpoch = jsonObject.optInt(JSON_KEY_UPDATE_EPOCH);	

		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	}
	
	public int getUserId() {
		return mUserId;
	}
	/**
	 * The parameter is an Integer that is unboxed into an int field, so passing null throws
	 * NullPointerException. The same holds for setCreateEpoch and setUpdateEpoch.
	 */
	public void setUserId(Integer userId) {
		this.mUserId = userId;
	}
	public String getHardwareKey() {
		// The getters use adjustNull from com.tortafen.account.utility, while the year check
		// below uses the api package's UtilityApi.
		return UtilityApi.adjustNull(mHardwareKey);
	}
	public void setHardwareKey(String hardwareKey) {
		this.mHardwareKey = hardwareKey;
	}
	public String getBrand() {
		return UtilityApi.adjustNull(mBrand);
	}
	public void setBrand(String brand) {
		this.mBrand = brand;
	}
	public String getModel() {
		return UtilityApi.adjustNull(mModel);
	}
	public void setModel(String model) {
		this.mModel = model;
	}
	public String getManufactureYear() {
		// A year stored as 0 reaches this field as "0" through optString and is shown as "". Any
		// other value, such as "2015", goes through adjustNull unchanged in meaning.
		if (com.tortafen.api.utility.UtilityApi.checkStringNotEmpty(mManufactureYear) && mManufactureYear.equals("0")){
			return "" ;
		}
		return UtilityApi.adjustNull(mManufactureYear);
	}
	public void setManufactureYear(String manufactureYear) {
		this.mManufactureYear = manufactureYear;
	}
	public String getVehicleLicense() {
		return UtilityApi.adjustNull(mVehicleLicense);
	}
	public void setVehicleLicense(String vehicleLicense) {
		this.mVehicleLicense = vehicleLicense;
	}
	public String getCreatedTime() {
		return UtilityApi.adjustNull(mCreatedTime);
	}
	public void setCreatedTime(String createdTime) {
		this.mCreatedTime = createdTime;
	}
	public String getUpdateTime() {
		return UtilityApi.adjustNull(mUpdateTime);
	}
	public void setUpdateTime(String updateTime) {
		this.mUpdateTime = updateTime;
	}
	public int getCreateEpoch() {
		return mCreateEpoch;
	}
	public void setCreateEpoch(Integer createEpoch) {
		this.mCreateEpoch = createEpoch;
	}

	public int getUpdateEpoch() {
		return mUpdateEpoch;
	}

	public void setUpdateEpoch(Integer updateEpoch) {
		this.mUpdateEpoch = updateEpoch;
	}

}

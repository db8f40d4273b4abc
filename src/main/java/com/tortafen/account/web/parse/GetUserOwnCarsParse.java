/*
 * Turns a JSON array of car records into a list of UserOwnCarsInfo, one per element.
 * parsingData(JSONArray) keeps the raw array text in mJsonResultStr, resets the list, and calls
 * parsingData(JSONObject) for each element. That overload copies the record into the m-fields and
 * appends a new UserOwnCarsInfo built from them. The fields therefore hold only the last record
 * read, and the object overload needs the list that the array overload creates first.
 */
package com.tortafen.account.web.parse;

import com.tortafen.account.model.UserOwnCarsInfo;
import com.tortafen.api.model.WebResultAbstract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserOwnCarsParse extends WebResultAbstract {
	public String mJsonResultStr;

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

	private int mUserId; // user id
	private String mHardwareKey; // 車載機獨有KEY
	private String mBrand; // 廠牌
	private String mModel; // 車型
	private String mManufactureYear; // 出廠年份
	private String mVehicleLicense; // 車牌號碼
	private String mCreatedTime; // 車號建立日期 (YYYY-MM-DD)
	private String mUpdateTime; // 車號更新日期 (YYYY-MM-DD)
	private int mCreateEpoch; // 車號建立yyyyMMdd
	private int mUpdateEpoch; // 車號更新yyyyMMdd
	ArrayList<UserOwnCarsInfo> mUserOwnCarsInfoList;

	public GetUserOwnCarsParse(String jsonData) {
		super(jsonData, true);
	}

	public GetUserOwnCarsParse(JSONObject jsonData) {
		super(jsonData, true);
	}

	@Override
	public void parsingData(JSONArray jsonResult) {

		try {
			mJsonResultStr = jsonResult.toString();
			// The list is replaced on every array parse, so a second call does not add to earlier
			// results.
			mUserOwnCarsInfoList = new ArrayList<UserOwnCarsInfo>();
			for (int i = 0; i < jsonResult.length(); i++) {
				// A non-object element throws JSONException and ends the loop. Cars already added
				// stay in the list and the rest are dropped; for example, [car, 5, car] yields one
				// entry.
				parsingData(jsonResult.getJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void parsingData(JSONObject jsonResult) {
			
			// Every key is read with an opt call, so a record with missing keys still adds a car,
			// with 0 or "" in those places.
			mUserId = jsonResult.optInt(JSON_KEY_USER_ID);
			mHardwareKey = jsonResult.optString(JSON_KEY_HARDWAREKEY);
			mBrand = jsonResult.optString(JSON_KEY_BRAND);
			mModel = jsonResult.optString(JSON_KEY_MODEL);
			mManufactureYear = jsonResult.optString(JSON_KEY_MANUFACTURE_YEAR);
			mVehicleLicense = jsonResult.optString(JSON_KEY_VEHICLE_LICENSE);
			mCreatedTime = jsonResult.optString(JSON_KEY_CREATED_TIME);
			mUpdateTime = jsonResult.optString(JSON_KEY_UPDATE_TIME);
			mCreateEpoch = jsonResult.optInt(JSON_KEY_CREATE_EPOCH);
			mUpdateEpoch = jsonResult.optInt(JSON_KEY_UPDATE_EPOCH);

			UserOwnCarsInfo mUserOwnCarsInfo = new UserOwnCarsInfo(mUserId,mHardwareKey, mBrand, mModel, mManufactureYear, mVehicleLicense, mCreatedTime, mUpdateTime, mCreateEpoch, mUpdateEpoch);
			// Called on its own before the array overload has run, this line meets a null list and
			// throws NullPointerException.
			mUserOwnCarsInfoList.add(mUserOwnCarsInfo);

	}
	
	public ArrayList<UserOwnCarsInfo> getUserOwnCarsInfoList() {
		return mUserOwnCarsInfoList==null?new ArrayList<UserOwnCarsInfo>():mUserOwnCarsInfoList;
	}
}

/*
 * Reads the first object of a JSON array response into a DeviceInfo plus owner, active and status
 * values, which the getters then return. Only parsingData(JSONArray) does any work. The JSONObject
 * overload is empty, so a result that arrives as a single object leaves every field at its default
 * (null DeviceInfo, false, 0). Missing keys do not fail the parse; they fall back to org.json's
 * opt defaults.
 */
package com.tortafen.account.web.parse;

import com.tortafen.account.model.DeviceInfo;
import com.tortafen.api.model.WebResultAbstract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckHardwareBindingParse extends WebResultAbstract {
	public static final String JSON_KEY_USER_ID = "UserId";
	
	public static final String JSON_KEY_REGISTER_TIME_MILLS = "registerTimeMillis";
	public static final String JSON_KEY_EXPIRY_TIME_MILLS = "expiryTimeMillis";
	public static final String JSON_KEY_IS_EXPIRED = "isExpired";
	
	public static final String JSON_KEY_IS_ACTIVE = "isActive";
	public static final String JSON_KEY_IS_OWNER = "isOwner";
	public static final String JSON_KEY_STATUS = "status";
	
	DeviceInfo mDeviceInfo;
	boolean mIsOwner;
	boolean mIsActive;
	int mStatus;
	
	public CheckHardwareBindingParse(String jsonData) {
		super(jsonData, true);
	}
	
	public CheckHardwareBindingParse(JSONObject jsonData) {
		super(jsonData, true);
	}

	@Override
	public void parsingData(JSONObject jsonResult) {
	}

	@Override
	public void parsingData(JSONArray jsonResult) {
		try {
			// getJSONObject(0) throws JSONException on an empty array or a non-object first
			// element. The catch only prints it, and every field below is assigned after this
			// point, so mDeviceInfo stays null and getDeviceInfo returns null.
			JSONObject jsonObject = jsonResult.getJSONObject(0);
			// The user id, times and expiry flag are not kept as fields; they exist only inside
			// the DeviceInfo built at the end.
			int UserId = jsonObject.optInt(JSON_KEY_USER_ID);
			long registerTimeMillis = jsonObject.optLong(JSON_KEY_REGISTER_TIME_MILLS);
			long expiryTimeMillis = jsonObject.optLong(JSON_KEY_EXPIRY_TIME_MILLS);
			boolean isExpired = jsonObject.optBoolean(JSON_KEY_IS_EXPIRED);

			mIsOwner = jsonObject.optBoolean(JSON_KEY_IS_OWNER);
			mIsActive = jsonObject.optBoolean(JSON_KEY_IS_ACTIVE);
			mStatus = jsonObject.optInt(JSON_KEY_STATUS);
			mDeviceInfo = new DeviceInfo(UserId, registerTimeMillis, expiryTimeMillis, isExpired);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public boolean isOwner() {
        return mIsOwner;
    }

    public boolean isActive() {
        return mIsActive;
    }

    /**
     * Returns the raw "status" int. A missing key or a failed parse gives 0, which equals
     * STATUS_UNREGISTERED.
     */
    public int getStatus() {
        return mStatus;
    }

    public static int STATUS_UNREGISTERED = 0;
    public static int STATUS_REGISTERED = 1;
    public static int STATUS_UNREGISTERED_FROM_SERVER = 2;
	
	

}

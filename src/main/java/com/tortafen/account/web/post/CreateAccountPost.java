/*
 * Builds the JSON request that creates an account from a UserInfo plus the app package name,
 * hardware key and consent states. getJSONResult reads the UserInfo at call time, so changes made
 * to it after construction appear in the body. The fields sit inside input_datas, a one-element
 * array, beside the input_code passcode.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.account.model.UserInfo;
import com.tortafen.api.model.WebPostImpl;

import org.json.JSONException;
import org.json.JSONStringer;

public class CreateAccountPost extends WebPostImpl {

	Context mContext;
	String mAppPackageName;
	String mHardwareKey;
	UserInfo mUserInfo;
	String mPrivacyStatus;
	String mAdStatus;


	/**
	 * userInfo must be non-null: getJSONResult dereferences it, and the resulting
	 * NullPointerException is not caught there.
	 */
	public CreateAccountPost(Context context, String appPackageName, String hardwayKey, UserInfo userInfo, String privacyStatus, String adStatus) {
		mContext = context;
		mAppPackageName = appPackageName;
		mHardwareKey = hardwayKey;
		mUserInfo = userInfo;
		mPrivacyStatus = privacyStatus;
		mAdStatus = adStatus;
	}

	/**
	 * The same as the first constructor, except that it also sets the passcode emitted as
	 * input_code.
	 */
	public CreateAccountPost(Context context, String appPackageName, String hardwayKey, UserInfo userInfo, String privacyStatus, String adStatus, String passcode) {
		mContext = context;
		mAppPackageName = appPackageName;
		mHardwareKey = hardwayKey;
		mUserInfo = userInfo;
		mPrivacyStatus = privacyStatus;
		mAdStatus = adStatus;
		mPassCode = passcode;
	}

	@Override
	public String getJSONResult() {
		String requestJSONData = "";
		try {
			JSONStringer jsonText = new JSONStringer();

			jsonText.object();
			jsonText.key("input_code").value(mPassCode);
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.object();// array-object
			jsonText.key("app_packagename").value(mAppPackageName);
			// Key casing is mixed and must match the server exactly: "VehicleLicense" is
			// capitalized while "hardwarekey" and the other keys are lower case.
			jsonText.key("account").value(mUserInfo.getAccount());
			jsonText.key("password")
									.value(mUserInfo.getPassword());
			jsonText.key("hardwarekey").value(mHardwareKey);
			jsonText.key("username").value(mUserInfo.getUserName());
			// Birthday and gender go through the UserInfo methods named for server format, not
			// through their plain getters.
			jsonText.key("birthday").value(mUserInfo.getBirthdayForServer());
			jsonText.key("sex").value(mUserInfo.getGenderForServer());
			jsonText.key("email").value(mUserInfo.getEmail());
			jsonText.key("living").value(mUserInfo.getLiving());
			jsonText.key("carbrands").value(mUserInfo.getCarBrands());
			jsonText.key("cartype").value(mUserInfo.getCarType());
			jsonText.key("caryear").value(mUserInfo.getCarYear());
			jsonText.key("VehicleLicense").value(mUserInfo.getVehicleLicense());
			// The privacy and ad consent values are passed through as the strings the caller
			// supplied.
			jsonText.key("privacyAgree").value(mPrivacyStatus);
			jsonText.key("adAgree").value(mAdStatus);
			jsonText.endObject();// array-object
			jsonText.endArray();
			jsonText.endObject();

			requestJSONData = jsonText.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// "" on JSONException; any other exception, such as a null UserInfo, propagates to the
		// caller.
		return requestJSONData;
	}
}

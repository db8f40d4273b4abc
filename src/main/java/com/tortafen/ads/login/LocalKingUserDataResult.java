/*
 * Holds a user's name, birthday, sex and email, set either directly or from a server response
 * handed to WebResultAbstract. Only the array form of the data is read: parsingData(JSONArray)
 * takes the first element and copies each key that checkObjNotEmpty accepts, leaving the other
 * fields as they were. The four fields are written to a Parcel in a fixed order that subclass
 * creators must read back in the same order. Getters fold sex into fixed values and turn a dashed
 * birthday into a slashed one.
 */
package com.tortafen.ads.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.ads.Macro;
import com.tortafen.ads.model.WebResultAbstract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LocalKingUserDataResult extends WebResultAbstract implements Parcelable {

	public static final String JSON_KEY_USERNAME = "username";
	public static final String JSON_KEY_BIRTHDAY = "birthday";
	public static final String JSON_KEY_SEX = "sex";
	public static final String JSON_KEY_EMAIL = "email";

	String mUsername;
	String mBirthday;
	/**
	 * Set only when a birthday is parsed from JSON; the four-argument constructor and parceling
	 * leave it null.
	 */
	String[] mBirthFragments;
	String mSex;
	String mEmail;

	public LocalKingUserDataResult(String username, String birthday, String sex, String email) {
		mUsername = username;
		mBirthday = birthday;
		mSex = sex;
		mEmail = email;
	}
	
	public LocalKingUserDataResult(String resultString) {
		super(resultString, true);
	}
	
	public LocalKingUserDataResult(JSONObject jsonObj) {
		super(jsonObj, true);
	}

	@Override
	public void parsingData(JSONObject result) {
	}

	@Override
	public void parsingData(JSONArray dataArray) {
		// An empty array makes getJSONObject(0) throw; the exception is only printed, so every
		// field keeps its earlier value.
		try {
			JSONObject outputData_1 = dataArray.getJSONObject(0);
			getUserData(outputData_1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getUserData(JSONObject result) throws JSONException {
		if (checkObjNotEmpty(result, JSON_KEY_USERNAME)) {
			mUsername = result.getString(JSON_KEY_USERNAME);
		}
		
		if (checkObjNotEmpty(result, JSON_KEY_BIRTHDAY)) {
			mBirthday = result.getString(JSON_KEY_BIRTHDAY);
			// e.g. "1990-05-21" splits into "1990", "05" and "21".
			mBirthFragments = mBirthday.split("-");
		}
		
		if (checkObjNotEmpty(result, JSON_KEY_SEX)) {
			mSex = result.getString(JSON_KEY_SEX);
		}
		
		if (checkObjNotEmpty(result, JSON_KEY_EMAIL)) {
			mEmail = result.getString(JSON_KEY_EMAIL);
		}
	}
	
	public String getSex() {
		String sexUTF8 = Macro.adjustNull(mSex);
		// Both spellings of each sex give the same escaped value, and anything else gives a fixed
		// escaped fallback.
		if (sexUTF8.equals("\u7537") || sexUTF8.equals("male")) return "\u7537";
		if (sexUTF8.equals("\u5973") || sexUTF8.equals("female")) return "\u5973";
		return "\u4e0d\u544a\u8a34\u4f60";
	}
	
	public String getEmail() {
		return Macro.adjustNull(mEmail);
	}
	
	public void setUserName(String name) {
		mUsername = name;
	}
	
	public void setSex(String sex) {
		mSex = sex;
	}
	
	public void setEmail(String email) {
		mEmail = email;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(mUsername);
		parcel.writeString(mBirthday);
		parcel.writeString(mSex);
		parcel.writeString(mEmail);
	}
	
	public String getName() {
		return Macro.adjustNull(mUsername);
	}
	
	public String getBirthday() {
		// Unlike the other getters, returns the raw field, which can be null.
		return mBirthday;
	}
	
	/**
	 * e.g. "1990-05-21" becomes "1990/05/21"; parts after the third are dropped, and a non-empty
	 * value with fewer than three dash-separated parts makes the index access throw.
	 */
	public String getBirthdayFormat() {
		String birthdayFormat = Macro.adjustNull(mBirthday);
		if (!birthdayFormat.isEmpty()) {
			String[] mBirthday = birthdayFormat.split("-");
			String mYear = mBirthday[0];
			String mMonth = mBirthday[1];
			String mDay = mBirthday[2];
			birthdayFormat = mYear + "/" + mMonth + "/" + mDay;
		}
		return birthdayFormat;
	}
	
	@Override
	public String toString() {
		// Uses the raw fields, so a null field appears as "null".
		String strUserData = mUsername + "," + mSex + "," + mEmail;
		return strUserData;
	}
	
}

/*
 * Carries a phone number, password, opid, appid and an integer login status between Android
 * components as a Parcelable, with getters and no checks. writeToParcel and createFromParcel both
 * use four strings followed by the int, and must stay in step; a null string is written and read
 * back as null.
 */
package com.tortafen.ads.login;

import android.os.Parcel;
import android.os.Parcelable;

public class TempUserData implements Parcelable {

	/**
	 * Package-private and set only by the constructor; there are no setters.
	 */
	String mPhoneNumber;
	String mPassWord;
	String mOpid;
	String mAppid;
	int mLoginStatus;
	
	public TempUserData(String phoneNumber, String passWord, String opid, String appid, int loginStatus) {
		mPhoneNumber = phoneNumber;
		mPassWord = passWord;
		mOpid = opid;
		mAppid = appid;
		mLoginStatus = loginStatus;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(mPhoneNumber);
		parcel.writeString(mPassWord);
		parcel.writeString(mOpid);
		parcel.writeString(mAppid);
		parcel.writeInt(mLoginStatus);
	}

	public static final Parcelable.Creator<TempUserData> CREATOR = new Parcelable.Creator<TempUserData>() {
		@Override
		public TempUserData createFromParcel(Parcel in) {
			String phoneNumber = in.readString();
			String passWord = in.readString();
			String opid = in.readString();
			String appid = in.readString();
			int loginStatus = in.readInt();
			return new TempUserData(phoneNumber, passWord, opid, appid, loginStatus);
		}

		@Override
		public TempUserData[] newArray(int size) {
			return new TempUserData[size];
		}
	};
	
	public String getPhoneNumber() {
		return mPhoneNumber;
	}
	
	public String getPassword() {
		return mPassWord;
	}
	
	public String getOpid() {
		return mOpid;
	}
	
	public String getAppid() {
		return mAppid;
	}
	
	public int getLoginStatus() {
		return mLoginStatus;
	}
	
}

/*
 * Carries seven Facebook profile strings between Android components as a Parcel and hands them out
 * through getters. The constructor, writeToParcel and CREATOR all use the same field order (id,
 * imageurl, name, sex, email, birthday, appid), and it must stay identical in all three or values
 * land in the wrong fields after unparceling. Most getters pass the stored value through
 * Macro.adjustNull, while getSex and getSexPosition fold sex into three fixed outcomes.
 */
package com.tortafen.ads.facebook;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.ads.Macro;
import com.tortafen.ads.utils.encode.TokenEncode;

@SuppressLint("ParcelCreator")
public class FacebookData implements Parcelable {

	private String id;
	private String imageurl;
	private String name;
	private String sex;
	private String email;
	private String birthday;
	private String appid;
	
	public static final Parcelable.Creator<FacebookData> CREATOR = new Parcelable.Creator<FacebookData>() {

		@Override
		public FacebookData createFromParcel(Parcel in) {
			return new FacebookData
			(
				in.readString(),
				in.readString(),
				in.readString(),
				in.readString(),
				in.readString(),
				in.readString(),
				in.readString()
			);
		}

		@Override
		public FacebookData[] newArray(int size) {
			return new FacebookData[size];
		}
		
	};
	
	public FacebookData(String id, String imageurl, String name, String sex, String email, String birthday, String appid) {
		this.id = id;
		this.imageurl = imageurl;
		this.name = name;
		this.sex = sex;
		this.email = email;
		this.birthday = birthday;
		this.appid = appid;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(id);
		parcel.writeString(imageurl);
		parcel.writeString(name);
		parcel.writeString(sex);
		parcel.writeString(email);
		parcel.writeString(birthday);
		parcel.writeString(appid);
	}
	
	public String getId() {
		return Macro.adjustNull(id);
	}
	
	/**
	 * Encodes the raw id, not the Macro.adjustNull form that getId returns.
	 */
	public String getIdEncode() {
		return TokenEncode.getOPID(id);
	}

	public String getImageUrl() {
		return Macro.adjustNull(imageurl);
	}
	
	public String getName() {
		return Macro.adjustNull(name);
	}
	
	/**
	 * Matching uses case-sensitive equals, so "Male" falls through to "other" just like an empty
	 * or unknown value.
	 */
	public String getSex() {
		String sexUTF8 = Macro.adjustNull(sex);
		if (sexUTF8.equals("\u7537") || sexUTF8.equals("male")) return "male";
		if (sexUTF8.equals("\u5973") || sexUTF8.equals("female")) return "female";
		return "other";
	}
	
	public String getEmail() {
		return Macro.adjustNull(email);
	}
	
	public String getBirthday() {
		return Macro.adjustNull(birthday);
	}
	
	public String getAppId() {
		return Macro.adjustNull(appid);
	}
	
	/**
	 * Same matching as getSex but as an index, e.g. "female" gives 1 and an empty value gives 2.
	 */
	public int getSexPosition() {
		String sexUTF8 = Macro.adjustNull(sex);
		int ret = 2;
		if (sexUTF8.equals("\u7537") || sexUTF8.equals("male")) {
			ret = 0;	
		}
		else if (sexUTF8.equals("\u5973") || sexUTF8.equals("female")) {
			ret = 1;
		}
		return ret;
	}
	
}

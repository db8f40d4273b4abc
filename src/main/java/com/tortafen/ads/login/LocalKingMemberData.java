/*
 * Concrete form of the abstract user-data result, so it can be built from a response string or
 * from plain values.
 */
package com.tortafen.ads.login;

import android.os.Parcel;

/**
 * Forwards both constructors to LocalKingUserDataResult and reads it back from a parcel.
 */
public class LocalKingMemberData extends LocalKingUserDataResult {

	public LocalKingMemberData(String name, String birthday, String sex, String email) {
		super(name, birthday, sex, email);
	}

	public LocalKingMemberData(String result) {
		super(result);
	}

	public static final Creator<LocalKingMemberData> CREATOR = new Creator<LocalKingMemberData>() {
		@Override
		public LocalKingMemberData createFromParcel(Parcel in) {
			// Reads name, birthday, sex, email in the parent's writeToParcel order; the birthday
			// fragments are not rebuilt.
			return new LocalKingMemberData(in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public LocalKingMemberData[] newArray(int size) {
			return new LocalKingMemberData[size];
		}
	};

}

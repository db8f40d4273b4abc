/*
 * Carries one search-list row, made of a name, an address and a distance text, between Android
 * components through Parcelable.
 */
package com.tortafen.lib.telematics.model.web.reponse.search;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonSearchItemInfo implements Parcelable {


	public String mName;
	public String mDist;
	public String mAddress;
	
	public CommonSearchItemInfo(String name,String address,String dist){
		mName = name;
		mAddress = address;
		mDist = dist;
	}
	
	  /**
	   * Reads name, distance and address in that order. The order must match writeToParcel, which
	   * differs from the argument order of the public constructor.
	   */
	  protected CommonSearchItemInfo(Parcel in) {
	        mName = in.readString();
	        mDist = in.readString();
	        mAddress = in.readString();
	    }

	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	        dest.writeString(mName);
	        dest.writeString(mDist);
	        dest.writeString(mAddress);
	    }

	    @Override
	    public int describeContents() {
	        // 0 declares that the parcel holds no file descriptors.
	        return 0;
	    }

	    /**
	     * Android looks up this static CREATOR field to rebuild single instances and arrays from a
	     * Parcel.
	     */
	    public static final Creator<CommonSearchItemInfo> CREATOR = new Creator<CommonSearchItemInfo>() {
	        @Override
	        public CommonSearchItemInfo createFromParcel(Parcel in) {
	            return new CommonSearchItemInfo(in);
	        }

	        @Override
	        public CommonSearchItemInfo[] newArray(int size) {
	            return new CommonSearchItemInfo[size];
	        }
	    };
}

/*
 * Models one point of interest from a search response. Fields come from a JSON object through
 * parsingData or from a Parcel, and writeToParcel writes them out so the object can pass between
 * Android components. Display helpers build a combined name, a main/sub category label and numeric
 * coordinates from the "lat,lon" location string. splitLocation is static so AddressInfo can reuse
 * it.
 */
package com.tortafen.lib.telematics.model.web.reponse.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.lib.telematics.utility.NaviKingApiHelper;

import org.json.JSONObject;

public class PoiInfo implements Parcelable {


	String mPoiId;
	String mName;
	String mLocation;
	String mSubBranch;
	String mTelephoneNumber;
	String mPoiNo;
	String mMainCateName;
	String mSubCateName;
	String mAddress;
	String mPictureUrl;
	String mLevel;
	int mCommetCount;
	int mScore;
	int mCpType;
	String mCity;
	String mTown;
	String mUkCode;

	String mRawData;

	public PoiInfo(JSONObject result) {
		// The raw JSON text is not written to the parcel, so a copy rebuilt from a Parcel returns
		// null from getRawData.
		mRawData = result.toString();
		parsingData(result);
	}

	public PoiInfo(Parcel parcelIn) {

		// Reads 17 values in exactly the order writeToParcel writes them, so a field that is added
		// or moved must change in both places.
		mPoiId = parcelIn.readString();
		mName = parcelIn.readString();
		mLocation = parcelIn.readString();
		mSubBranch = parcelIn.readString();
		mTelephoneNumber = parcelIn.readString();
		mPoiNo = parcelIn.readString();
		mMainCateName = parcelIn.readString();
		mSubCateName = parcelIn.readString();
		mAddress = parcelIn.readString();
		mPictureUrl = parcelIn.readString();
		mLevel = parcelIn.readString();
		mCommetCount = parcelIn.readInt();
		mScore = parcelIn.readInt();
		mCpType = parcelIn.readInt();
		mCity = parcelIn.readString();
		mTown = parcelIn.readString();
		mUkCode = parcelIn.readString();
	}

	public String getPoiId() {
		return mPoiId;
	}

	public void setPoiId(String mPoiId) {
		this.mPoiId = mPoiId;
	}

	public String getName() {
		return mName;
	}
	
	public String getCompleteName() {
		String _subbranch = "";
		String _name = "";
		// A part that NaviKingApiHelper.checkStringNotEmpty does not report as present is treated
		// as an empty string.
		boolean bMainName = NaviKingApiHelper.checkStringNotEmpty(mName);
		boolean bSubName = NaviKingApiHelper.checkStringNotEmpty(mSubBranch);
		
		if (bSubName) {
			_subbranch = mSubBranch;
		}
		
		if (bMainName) {
			_name = mName;
		}
		
		if (bMainName && bSubName) {
			try {
				// Example: the name "Cafe" and the sub-branch "East" give "Cafe East". The sample
				// in the parsingData comment, "國家太空中心" with "八田廠區", joins as "國家太空中心八田廠區" with no
				// space.
				String beginning = _subbranch.substring(0, 1);
				String end = _name.substring(_name.length() - 1, _name.length());
				
				// separate with a space only when both sides are ASCII
				if (beginning.charAt(0) < 128 && end.charAt(0) < 128) {
					return _name + " " + _subbranch;
				}
			}
			catch (Exception ex)
			 {
			// If these checks throw, the method still returns the two parts joined without a
			// space.
			ex.printStackTrace();
			}
		}

		// This line is reached when a part is missing or a side is not ASCII; with only one part
		// present, the result is that part alone.
		return _name + _subbranch;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getLocation() {
		return mLocation;
	}
	
	public String getUkCode() {
		return mUkCode;
	}

	public double getLocationLat() {
		return splitLocation(mLocation, 0);
	}

	public double getLocationLon() {
		return splitLocation(mLocation, 1);
	}

	/**
	 * Splits on commas and parses the part at index, 0 for latitude and 1 for longitude. For
	 * example, "22.914839,120.147675" with index 1 gives 120.147675. A null input returns 0.0 at
	 * once, and a non-numeric part or an index past the parts is caught and also gives 0.0.
	 */
	public static double splitLocation(String locationLatLon, int index) {
		
		double d = 0.0;
		if (locationLatLon == null) {
			return d;
		}

		try {
			String[] locations = locationLatLon.split(",");
			d = Double.valueOf(locations[index]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return d;
	}

	public void setLocation(String mLocation) {
		this.mLocation = mLocation;
	}

	public void setSubBranch(String mSubBranch) {
		this.mSubBranch = mSubBranch;
	}

	public String getTelephoneNumber() {
		return mTelephoneNumber;
	}

	public void setTelephoneNumber(String mTelephoneNumber) {
		this.mTelephoneNumber = mTelephoneNumber;
	}

	public String getPoiNo() {
		return mPoiNo;
	}
	
	public String getTown() {
		return mTown;
	}

	public String getCity() {
		return mCity;
	}
	

	public void setPoiNo(String mPoiNo) {
		this.mPoiNo = mPoiNo;
	}

	public void setMainCateName(String mMainCateName) {
		this.mMainCateName = mMainCateName;
	}

	public String getSubCateName() {
		return mSubCateName;
	}

	public void setSubCateName(String mSubCateName) {
		this.mSubCateName = mSubCateName;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	public String getPictureUrl() {
		return mPictureUrl;
	}

	public void setPictureUrl(String mPictureUrl) {
		this.mPictureUrl = mPictureUrl;
	}

	public String getLevel() {
		return mLevel;
	}

	public void setLevel(String mLevel) {
		this.mLevel = mLevel;
	}

	public int getCommetCount() {
		return mCommetCount;
	}

	public void setCommetCount(int mCommetCount) {
		this.mCommetCount = mCommetCount;
	}

	public int getScore() {
		return mScore;
	}

	public void setScore(int mScore) {
		this.mScore = mScore;
	}

	public int getCpType() {
		return mCpType;
	}

	public void setmCpType(int mCpType) {
		this.mCpType = mCpType;
	}
	
	/**
	 * Builds "main/sub", for example "觀光娛樂/公園". A null main name gives "/公園" and a null sub name
	 * gives just the main name. After JSON parsing neither is null, so an empty subcatename leaves
	 * a trailing slash.
	 */
	public String getCategoryName() {
		String name = "";
		
		if (mMainCateName != null) {
			name += mMainCateName;
		}
		
		if (mSubCateName != null) {
			name += "/" + mSubCateName;
		}
		
		return name;
	}

	/*
	 * [{ "poiid":"3.5DF0A10B:6475",
	 * "name":"國家太空中心",
	 * "location":"22.914839,120.147675",
	 * "subbranch":"八田廠區",
	 * "tel":"06-2043500",
	 * "poi_no":"1:0:5:901:360.85947",
	 * "maincatename":"觀光娛樂",
	 * "subcatename":"公園",
	 * "address":"台南市新市區太空路6號",
	 * "city":"台南市",
	 * "town":"新市區",
	 * "picurl":"",
	 * "level":0,
	 * "commentcount":0,
	 * "score":0,
	 * "cptype":1000 }]
	 */
	public void parsingData(JSONObject jsonObject) {
		// optString and optInt turn missing keys into "" and 0, so no field set here is null
		// afterwards.
		mPoiId = jsonObject.optString("poiid");
		mName = jsonObject.optString("name");
		mLocation = jsonObject.optString("location");
		mSubBranch = jsonObject.optString("subbranch");
		mTelephoneNumber = jsonObject.optString("tel");
		mPoiNo = jsonObject.optString("poi_no");
		mMainCateName = jsonObject.optString("maincatename");
		mSubCateName = jsonObject.optString("subcatename");
		mAddress = jsonObject.optString("address");
		mPictureUrl = jsonObject.optString("picurl");
		// level arrives as a number (0 in the sample) but is kept in its string form, "0".
		mLevel = jsonObject.optString("level");
		mCommetCount = jsonObject.optInt("commentcount");
		mScore = jsonObject.optInt("score");
		mCpType = jsonObject.optInt("cptype");
		mCity = jsonObject.optString("city");
		mTown = jsonObject.optString("town");
		// This key is upper-case, unlike every other key read here.
		mUkCode = jsonObject.optString("UB_CODE");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// This write order is what the Parcel constructor reads back.
		dest.writeString(mPoiId);
		dest.writeString(mName);
		dest.writeString(mLocation);
		dest.writeString(mSubBranch);
		dest.writeString(mTelephoneNumber);
		dest.writeString(mPoiNo);
		dest.writeString(mMainCateName);
		dest.writeString(mSubCateName);
		dest.writeString(mAddress);
		dest.writeString(mPictureUrl);
		dest.writeString(mLevel);
		dest.writeInt(mCommetCount);
		dest.writeInt(mScore);
		dest.writeInt(mCpType);
		dest.writeString(mCity);
		dest.writeString(mTown);
		dest.writeString(mUkCode);
	}

	/**
	 * Android uses this CREATOR to rebuild single instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<PoiInfo> CREATOR = new Parcelable.Creator<PoiInfo>() {
		@Override
		public PoiInfo createFromParcel(Parcel in) {
			return new PoiInfo(in);
		}

		@Override
		public PoiInfo[] newArray(int size) {

			return new PoiInfo[size];
		}
	};

	public String getRawData() {
		return mRawData;
	}
}

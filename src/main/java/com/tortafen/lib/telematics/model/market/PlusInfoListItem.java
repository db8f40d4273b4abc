/*
 * Parses one element of a PlusInfoList JSON array into price, mode and type fields, plus an
 * optional single-element user-service list. Every scalar key falls back to 0, false or an empty
 * string when it is absent. The constructor only throws if building the nested UserServicesItem
 * throws.
 */
package com.tortafen.lib.telematics.model.market;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlusInfoListItem implements Serializable
{
	public int mNTNum;
	public int mSpecialPrice;
	public int mPayPrice;
	public int mRawPrice;
	public int mMid;
	public int mType;

	public String mModeName;
	public String mMidDescription;
	public boolean mIsFree;

	/**
	 * This stays null unless parsing finds a usable first element or setUsedServiceList is called.
	 * Callers must handle null as well as a one-element list.
	 */
	private ArrayList<UserServicesItem> mUserServices;

	public PlusInfoListItem(JSONObject jsonObject) throws JSONException
	{
		parsingJson(jsonObject);
	}

	// //{"PlusInfoList":[{"SpecialPrice":0,"UserServices":[],"ModeName":"月租
	// ","RawPrice":150,"Mid":2,"Type":0,"Middesc":"月租","PayPrice":150,"NTNum":0,"IsFree":false}]
	private void parsingJson(JSONObject jsonObject) throws JSONException
	{
		mSpecialPrice = jsonObject.optInt("SpecialPrice", 0);
		// This runs before the scalar fields are read, so an exception from the nested item leaves
		// the whole object unbuilt rather than partly filled.
		setUserService(jsonObject);
		
		mModeName = jsonObject.optString("ModeName", "");
		mRawPrice = jsonObject.optInt("RawPrice", 0);
		mMid = jsonObject.optInt("Mid", 0);
		mType = jsonObject.optInt("Type", 0);
		mMidDescription = jsonObject.optString("Middesc", "");
		mPayPrice = jsonObject.optInt("PayPrice", 0);
		mNTNum = jsonObject.optInt("NTNum", 0);
		mIsFree = jsonObject.optBoolean("IsFree", false);
	}

	/**
	 * Replaces the list reference outright and does not merge with any existing list.
	 */
	public void setUsedServiceList(ArrayList<UserServicesItem> usedServiceList)
	{
		mUserServices = usedServiceList;
	}

	/**
	 * Looks up the key "userServices" with optJSONArray, which returns null both when the key is
	 * missing and when its value is not an array. In either case, and when the array is empty,
	 * nothing is assigned.
	 */
	private void setUserService(JSONObject jsonObjectPlusInfoList) throws JSONException
	{
		JSONArray jsonArrayUserServices = jsonObjectPlusInfoList.optJSONArray("userServices");

		if (jsonArrayUserServices != null)
		{
			// 避免UserService資料有誤，應該只會有一個userService資料
			if (jsonArrayUserServices.length() >0)
			{
				// Only index 0 is used and any further elements are ignored. optJSONObject returns
				// null if that element is not an object, which also leaves the list unset.
				JSONObject jsonObjectUserServices = jsonArrayUserServices.optJSONObject(0);
				if (jsonObjectUserServices != null)
				{
					UserServicesItem userServicesItem = new UserServicesItem(jsonObjectUserServices);
					ArrayList<UserServicesItem> userServicesItems = new ArrayList<UserServicesItem>();
					userServicesItems.add(userServicesItem);
					setUsedServiceList(userServicesItems);
				}
			}
		}
	}

	public int getMid()
	{
		return mMid;
	}

	public int getPayPrice()
	{
		return mPayPrice;
	}

	public int getRawPrice()
	{
		return mRawPrice;
	}

	public int getSpecialPrice()
	{
		return mSpecialPrice;
	}

	public boolean getIsFree()
	{
		return mIsFree;
	}

	public String getModeName()
	{
		return mModeName;
	}

	public String getMidDescription()
	{
		return mMidDescription;
	}

	public int getNTNum()
	{
		return mNTNum;
	}

	public int getType()
	{
		return mType;
	}
}

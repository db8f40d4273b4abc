/*
 * Parses one plus-service JSON object into public fields, passing the nested PackagesImages and
 * PlusInfoList arrays to the PackagesImageItem and PlusInfoListItem constructors. Missing scalar
 * keys default to 0 or an empty string. Both list fields can remain null, and a non-object array
 * element makes the constructor throw JSONException. createDisplayInfoItem clones a parsed item
 * and attaches one chosen PlusInfoListItem, which getDisplayItem then returns.
 */
package com.tortafen.lib.telematics.model.market;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plus service item
 */
public class PlusServiceItem implements Serializable, Cloneable
{
	/**
	 * These values are compared against nothing in this class; callers compare them with the
	 * status getters.
	 */
	public static final int SERVICE_STATUS_HAS_BUY = 1;
	public static final int SERVICE_STATUS_NOT_BUY = 0;

	public static final int SHOW_TYPE_UNKNOW = 0;
	public static final int SHOW_TYPE_APP = 1;
	public static final int SHOW_TYPE_NOT_APP = 2;
    /**
     * This is the only show-type value that isNeedToShowDisplayType tests for.
     */
    public static final int SHOW_TYPE_CONNECT_NETWORK_VALUE = 3;

	public int mPid;
	public int mPackageId;

	public int mShowType;
	public int mServiceStatus;
	/**
	 * This is parsed with optInt, so an epoch value too large for an int is not read as given, and
	 * optInt then falls back to 0.
	 */
	public int mUpdateTimeEpoch;
	public int mUserServiceStatus;

	public String mPlusName;
	public String mDescription;
	public String mDetailInfo;
	public String mDeveloper;
	public String mApkURL;
	public String mIconUrl;
	public String mBannerURL;
	public String mIconURL_2;
	public String mPackageName;
	public String mPrivacyURL;
	public String mProductURL;
	public String mServiceMail;
	public String mServiceTel;
	public String mVersion;
	public String mFileSize;

	public ArrayList<PackagesImageItem> mPackagesImages;
	public ArrayList<PlusInfoListItem> mPlusInfoLists;

	/**
	 * This is not parsed from JSON and is null until setDisplayInfoListItem or
	 * createDisplayInfoItem sets it.
	 */
	private PlusInfoListItem mDisplayPlusInfo;

	public PlusServiceItem(JSONObject jsonObject) throws JSONException
	{
		parsingData(jsonObject);
	}

	private void parsingData(JSONObject jsonObject) throws JSONException
	{
        mUserServiceStatus = jsonObject.optInt("UserServiceStatus", 0);
        mPid = jsonObject.optInt("Pid", 0);
        mPlusName = jsonObject.optString("PlusName", "");
        mServiceStatus = jsonObject.optInt("ServiceStatus", 0);
        mShowType = jsonObject.optInt("ShowType", 0);
        mDescription = jsonObject.optString("Description", "");
        mDetailInfo = jsonObject.optString("DetailInfo", "");
        mDeveloper = jsonObject.optString("Developer", "");
        mApkURL = jsonObject.optString("ApkURL", "");
        mBannerURL = jsonObject.optString("BannerURL", "");
        mIconUrl = jsonObject.optString("IconUrl", "");
        mIconURL_2 = jsonObject.optString("IconURL_2", "");
        mPackageName = jsonObject.optString("PackageName", "");
        // isNull is true for an absent key as well as an explicit JSON null, so in both cases
        // mPackagesImages is left null.
        if (!jsonObject.isNull("PackagesImages"))
        {
            setPackageImages(jsonObject);
        }
        mPackageId = jsonObject.optInt("pkgid", 0);
        mPrivacyURL = jsonObject.optString("PrivacyURL", "");
        mProductURL = jsonObject.optString("ProductURL", "");
        mServiceMail = jsonObject.optString("ServiceMail", "");
        mServiceTel = jsonObject.optString("ServiceTel", "");
        mUpdateTimeEpoch = jsonObject.optInt("UpdateTimeEpoch", 0);
        mVersion = jsonObject.optString("Version", "");
        mFileSize = jsonObject.optString("FileSize", "");
        // When "PlusInfoList" is absent or null, mPlusInfoLists stays null. When it is present but
        // not an array, it becomes an empty list.
        if (!jsonObject.isNull("PlusInfoList"))
        {
            setPlusInoListItems(jsonObject);
        }
	}

    /**
     * Each element goes through getJSONObject, so a single non-object element throws and aborts
     * construction of the enclosing item.
     */
    private void setPlusInoListItems(JSONObject jsonObject) throws JSONException
    {
        JSONArray jsonArrayPlusInfoList = jsonObject.optJSONArray("PlusInfoList");
        mPlusInfoLists = new ArrayList<PlusInfoListItem>();
        if (jsonArrayPlusInfoList != null)
        {
            for (int i = 0; i < jsonArrayPlusInfoList.length(); i++)
            {
                JSONObject jsonObjectPlusInfoList = jsonArrayPlusInfoList.getJSONObject(i);
                mPlusInfoLists.add(new PlusInfoListItem(jsonObjectPlusInfoList));
            }
        }
    }

	private void setPackageImages(JSONObject jsonObject) throws JSONException
	{
		JSONArray jsonArrayPackagesImages = jsonObject.optJSONArray("PackagesImages");
		if (jsonArrayPackagesImages != null)
		{
			// An empty array leaves mPackagesImages null instead of an empty list, which differs
			// from how mPlusInfoLists is handled.
			if (jsonArrayPackagesImages.length() > 0)
			{
				mPackagesImages = new ArrayList<PackagesImageItem>();
				for (int j = 0; j < jsonArrayPackagesImages.length(); j++)
				{
					// Images are kept in array order, and the "Seq" values are not used to sort
					// them.
					JSONObject jsonObjectPackageImages = jsonArrayPackagesImages.getJSONObject(j);
					PackagesImageItem packagesImage = new PackagesImageItem(jsonObjectPackageImages);
					mPackagesImages.add(packagesImage);
				}
			}
		}
	}

    // ////////////////////////////////////////////////
    // Getter
    // ////////////////////////////////////////////////
    public String getPlusName()
    {
        return mPlusName;
    }

    public String getDeveloperName()
    {
        return mDeveloper;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public String getDetailInfo()
    {
        return mDetailInfo;
    }

    public String getVersion()
    {
        return mVersion;
    }

    public String getPrivacyAndPolicy()
    {
        return mPrivacyURL;
    }

    public String getProductURL()
    {
        return mProductURL;
    }

    public String getCoutomerServiceMail()
    {
        return mServiceMail;
    }

    public String getCoutomerServiceTel()
    {
        return mServiceTel;
    }

    /**
     * This returns the same field as getUpdateTimeEpoch, but as an int.
     */
    public int getUtcTime()
    {
        return mUpdateTimeEpoch;
    }

    public String getSmallIconUrl()
    {
        return mIconUrl;
    }

    public ArrayList<PackagesImageItem> getPackageImage()
    {
        return mPackagesImages;
    }

    /**
     * This reads mUserServiceStatus, not mServiceStatus, so it matches getUserServiceStatus.
     */
    public int getStatus()
    {
        return mUserServiceStatus;
    }

    /**
     * This returns the same value as getShowType.
     */
    public int getPlusServiceType()
    {
        return mShowType;
    }

    public int getPid()
    {
        return mPid;
    }

    public int getShowType()
    {
        return mShowType;
    }

    /**
     * For example, a "ShowType" of 3 gives true, and 0, 1 or 2 give false.
     */
    public boolean isNeedToShowDisplayType()
    {
        return mShowType == SHOW_TYPE_CONNECT_NETWORK_VALUE;
    }

    public int getUserServiceStatus()
    {
        return mUserServiceStatus;
    }

    public String getApkUrl()
    {
        return mApkURL;
    }

    public String getBannerUrl()
    {
        return mBannerURL;
    }

    public String getIconUrl()
    {
        return mIconUrl;
    }

    public String getIconUrl2()
    {
        return mIconURL_2;
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    public int getPackageId()
    {
        return mPackageId;
    }

    public long getUpdateTimeEpoch()
    {
        return mUpdateTimeEpoch;
    }

    public String getFileSize()
    {
        return mFileSize;
    }

    public ArrayList<PlusInfoListItem> getPlusInfoListItems()
    {
        return mPlusInfoLists;
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the list objects with the original;
     * adding or removing entries through either one affects both. Only mDisplayPlusInfo is set on
     * the copy, and the original's display item is left unchanged.
     */
    public static PlusServiceItem createDisplayInfoItem(PlusServiceItem _plusServiceItem, PlusInfoListItem plusInfoListItem)
    {
        PlusServiceItem plusServiceItem = null;
        try
        {
            plusServiceItem = (PlusServiceItem) _plusServiceItem.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        plusServiceItem.setDisplayInfoListItem(plusInfoListItem);
        return plusServiceItem;
    }

    /**
     * This stores the reference as given, including null, without checking that it belongs to
     * mPlusInfoLists.
     */
    public void setDisplayInfoListItem(PlusInfoListItem displayInfoListItem)
    {
        mDisplayPlusInfo = displayInfoListItem;
    }

    public PlusInfoListItem getDisplayItem()
    {
        return mDisplayPlusInfo;
    }
}

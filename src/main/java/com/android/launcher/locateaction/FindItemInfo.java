/*
 * Plain data holder that identifies a launcher item by type, package, class, item id and user.
 * Gson maps each public field to the JSON key in its @SerializedName, so renaming a Java field
 * leaves the serialized form unchanged.
 */
package com.android.launcher.locateaction;

import com.google.gson.annotations.SerializedName;

public class FindItemInfo {

    @SerializedName("itemType")
    public String mItemType;

    @SerializedName("packageName")
    public String mPackageName;

    @SerializedName("className")
    public String mClassName;

    @SerializedName("itemId")
    public String mItemId;

    @SerializedName("userId")
    public int mUserId;

    public FindItemInfo(String itemType, String packageName, String className, String itemId, int userId) {
        this.mItemType = itemType;
        this.mPackageName = packageName;
        this.mClassName = className;
        this.mItemId = itemId;
        this.mUserId = userId;
    }

    @Override
    public String toString() {
        // userId is an int but is printed in quotes, like the string fields.
        return "FindItemInfo{ItemType='" + this.mItemType + "', packageName='" + this.mPackageName + "', className='" + this.mClassName + "', itemId='" + this.mItemId + "', userId='" + this.mUserId + "'}";
    }
}

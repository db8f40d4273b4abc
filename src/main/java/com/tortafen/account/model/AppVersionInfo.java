/*
 * Holds an app's name, package, version, website and size, plus optional purchase and trial data.
 * The short constructor fills only the app fields. The long one adds the purchase, trial and
 * expiry fields. Every String getter passes its field through UtilityApi.adjustNull instead of
 * returning it directly. Numeric and boolean getters return the raw field.
 */
package com.tortafen.account.model;

import com.tortafen.account.utility.UtilityApi;

public class AppVersionInfo {

    String mAppName;
    String mAppPackageName;
    String mVersion;
    String mWebsite;
    long mSize;

    String mProductId;
    long mPurchaseTime;
    int mPurchaseState;
    boolean mAutoRenewing;
    int mPurchaseStore;

    /**
     * The trial day is kept as a String, while the start and expiry times are long milliseconds.
     */
    String mTrailDay;
    long mStartTimeMills;
    long mExpiryTimeMills;
    boolean mIsExpired;

    public AppVersionInfo(String appName, String appPackageName, String version, String website, long size, String productId, long purchaseTime, int purchaseState, boolean autoRenewing, int purchaseStore, String trailDay, long startTimeMills, long expiryTimeMills, boolean isExpired) {
        // Delegates the five app fields to the short constructor, then sets the purchase and trial
        // fields.
        this(appName, appPackageName, version, website, size);

        mProductId = productId;
        mPurchaseTime = purchaseTime;
        mPurchaseState = purchaseState;
        mAutoRenewing = autoRenewing;
        mPurchaseStore = purchaseStore;
        mTrailDay = trailDay;
        mStartTimeMills = startTimeMills;
        mExpiryTimeMills = expiryTimeMills;
        mIsExpired = isExpired;
    }

    /**
     * Purchase and trial fields keep their Java defaults here: null Strings, 0 numbers and false
     * flags.
     */
    public AppVersionInfo(String appName, String appPackageName, String version, String website, long size){
        mAppName = appName;
        mAppPackageName = appPackageName;
        mVersion = version;
        mWebsite = website;
        mSize = size;
    }

    public String getAppName(){
        // Every String getter in this class uses the same adjustNull wrapping.
        return UtilityApi.adjustNull(mAppName);
    }

    public String getAppPackageName(){
        return UtilityApi.adjustNull(mAppPackageName);
    }

    public String getVersion(){
        return UtilityApi.adjustNull(mVersion);
    }

    public String getWebsite(){
        return UtilityApi.adjustNull(mWebsite);
    }

    public long getSize(){
        return mSize;
    }

    public String getProductId() {
        return UtilityApi.adjustNull(mProductId);
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public boolean isAutoRenewing() {
        return mAutoRenewing;
    }

    public int getPurchaseStore() {
        return mPurchaseStore;
    }

    public String getTrailDay() {
        return UtilityApi.adjustNull(mTrailDay);
    }

    public long getStartTimeMills() {
        return mStartTimeMills;
    }

    public long getExpiryTimeMills() {
        return mExpiryTimeMills;
    }

    /**
     * Returns the flag given at construction. It is not recomputed from mExpiryTimeMills.
     */
    public boolean IsExpired() {
        return mIsExpired;
    }
}

/*
 * A mutable holder for one device registration: user id, registration and expiry times in
 * milliseconds, and an expired flag. It can be filled through the full constructor or through the
 * no-argument constructor plus setters.
 */
package com.tortafen.account.model;

public class DeviceInfo {

    /**
     * Sentinel values for callers to compare against. The class itself has no status field.
     */
    public static final int DEVICE_NOT_REGISTER = -1;
    public static final int DEVICE_NOT_FOUND = 0;

    int mUserId;
    long mRegisterTimeMillis;
    long mExpiryTimeMillis;
    boolean mIsExpired;

    /**
     * All fields stay 0 or false until a setter is called.
     */
    public DeviceInfo() {
    }

    public DeviceInfo(int userId, long registerTimeMills, long expiryTimeMillis, boolean isExpired) {
        this.mUserId = userId;
        this.mRegisterTimeMillis = registerTimeMills;
        this.mExpiryTimeMillis = expiryTimeMillis;
        this.mIsExpired = isExpired;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public void setRegisterTimeMillis(long registerTimeMillis) {
        mRegisterTimeMillis = registerTimeMillis;
    }

    public void setExpiryTimeMillis(long expiryTimeMillis) {
        mExpiryTimeMillis = expiryTimeMillis;
    }

    public void setIsExpired(boolean isExpired) {
        mIsExpired = isExpired;
    }

    public int getUserId() {
        return mUserId;
    }

    public long getRegisterTimeMillis() {
        return mRegisterTimeMillis;
    }

    public long getExpiryTimeMillis() {
        return mExpiryTimeMillis;
    }

    /**
     * Returns the stored flag. It is not derived from mExpiryTimeMillis and the current time.
     */
    public boolean isExpired() {
        return mIsExpired;
    }


}

/*
 * Holds ad configuration values: an unbind timeout, a bind count, an exposure time condition, a
 * request interval, a play count, two flags and four int arrays of position values. Getters and
 * setters store values as given, with no range checks. writeToParcel and the Parcel constructor
 * carry only the five ints and two flags, in one fixed order. The position arrays are therefore
 * null on an object rebuilt from a Parcel.
 */
package com.oplus.systemui.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * 广告配置信息
 */
public class SystemUiConfig implements Parcelable {

    // 广告从绑定到加载数据的超时时间
    private int mUnBindTimeOut;
    // 连接服务的次数
    private int mBindCount;
    // 曝光内容的总时间
    private int mExposeTimeConditions;
    // 数据请求间隔
    private int mRequestTimeInterval;
    // 播放次数
    private int mPlayCount;
    // 是否需要允许所有应用
    private boolean isNeedAllProhibitApps;
    // 是否关闭基础能力
    private boolean isOffline;
    // 广告的应用位置信息 内部参数
    private int[] mPositionList_4;
    /**
     * Like mPositionList_4, these arrays are held by reference: setters store the caller's array
     * and getters return that same array, and none of them are parceled.
     */
    private int[] mPositionList_5;
    private int[] mPositionList_8;
    private int[] mPositionList_10;

    public SystemUiConfig() {
    }

    public int getUnBindTimeOut() {
        return mUnBindTimeOut;
    }

    public void setUnBindTimeOut(int unBindTimeOut) {
        mUnBindTimeOut = unBindTimeOut;
    }

    public int getBindCount() {
        return mBindCount;
    }

    public void setBindCount(int bindCount) {
        mBindCount = bindCount;
    }

    public int getExposeTimeConditions() {
        return mExposeTimeConditions;
    }

    public void setExposeTimeConditions(int exposeTimeConditions) {
        mExposeTimeConditions = exposeTimeConditions;
    }

    public boolean isNeedAllProhibitApps() {
        return isNeedAllProhibitApps;
    }

    public void setNeedAllProhibitApps(boolean needAllProhibitApps) {
        isNeedAllProhibitApps = needAllProhibitApps;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    public void setRequestTimeInterval(int requestTimeInterval) {
        mRequestTimeInterval = requestTimeInterval;
    }

    public int getRequestTimeInterval() {
        return mRequestTimeInterval;
    }

    public int getPlayCount() {
        return mPlayCount;
    }

    public void setPlayCount(int playCount) {
        mPlayCount = playCount;
    }

    public int[] getPositionList4() {
        return mPositionList_4;
    }

    public void setPositionList4(int[] positionList4) {
        mPositionList_4 = positionList4;
    }

    public int[] getPositionList5() {
        return mPositionList_5;
    }

    public void setPositionList5(int[] positionList5) {
        mPositionList_5 = positionList5;
    }

    public int[] getPositionList8() {
        return mPositionList_8;
    }

    public void setPositionList8(int[] positionList8) {
        mPositionList_8 = positionList8;
    }

    public int[] getPositionList10() {
        return mPositionList_10;
    }

    public void setPositionList10(int[] positionList10) {
        mPositionList_10 = positionList10;
    }

    @Override
    public String toString() {
        // Prints the position arrays with Arrays.toString, which renders a null array as "null".
        return "SystemUiConfig{"
                + "mUnBindTimeOut=" + mUnBindTimeOut
                + ", mBindCount=" + mBindCount
                + ", mExposeTimeConditions=" + mExposeTimeConditions
                + ", mRequestTimeInterval=" + mRequestTimeInterval
                + ", mPlayCount=" + mPlayCount
                + ", isNeedAllProhibitApps=" + isNeedAllProhibitApps
                + ", isOffline=" + isOffline
                + ", mPositionList_4=" + Arrays.toString(mPositionList_4)
                + ", mPositionList_5=" + Arrays.toString(mPositionList_5)
                + ", mPositionList_8=" + Arrays.toString(mPositionList_8)
                + ", mPositionList_10=" + Arrays.toString(mPositionList_10)
                + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is unbind timeout, bind count, exposure condition, the two flags,
        // request interval, then play count. The constructor must read in exactly this order,
        // because a Parcel holds no field names and a swap would put one value into another field.
        dest.writeInt(this.mUnBindTimeOut);
        dest.writeInt(this.mBindCount);
        dest.writeInt(this.mExposeTimeConditions);
        // Booleans go over as ints, 1 for true and 0 for false, to match the readInt() == 1 checks
        // in the constructor.
        dest.writeInt(this.isNeedAllProhibitApps ? 1 : 0);
        dest.writeInt(this.isOffline ? 1 : 0);
        dest.writeInt(this.mRequestTimeInterval);
        dest.writeInt(this.mPlayCount);
    }

    /**
     * Leaves the four position arrays null, because writeToParcel does not include them.
     */
    public SystemUiConfig(Parcel in) {
        this.mUnBindTimeOut = in.readInt();
        this.mBindCount = in.readInt();
        this.mExposeTimeConditions = in.readInt();
        // Any value other than 1 reads as false; for example, a stored 0 gives false and 1 gives
        // true.
        this.isNeedAllProhibitApps = in.readInt() == 1;
        this.isOffline = in.readInt() == 1;
        this.mRequestTimeInterval = in.readInt();
        this.mPlayCount = in.readInt();
    }

    public static final Creator<SystemUiConfig> CREATOR = new Creator<SystemUiConfig>() {
        @Override
        public SystemUiConfig createFromParcel(Parcel source) {
            return new SystemUiConfig(source);
        }

        @Override
        public SystemUiConfig[] newArray(int size) {
            return new SystemUiConfig[size];
        }
    };
}

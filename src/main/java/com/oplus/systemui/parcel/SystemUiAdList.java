/*
 * Holds one ad response: a request id, an expiry time and an array of SystemUiAdEntity, plus a
 * local flag for exceeded exposure. removeEntityByPkgName replaces the whole array instead of
 * editing it in place. The request id, expiry time and array cross a Parcel; the exposure flag
 * does not.
 */
package com.oplus.systemui.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * 广告数据实体类 包含广告id和广告数组
 */
public class SystemUiAdList implements Parcelable {
    // 请求id
    private String mRequestId;
    // 过期时间
    private long mExpiredTime;
    // 广告列表
    private volatile SystemUiAdEntity[] mEntityArray;
    // 曝光次数超标
    private boolean isExposeLimit = false;

    @Override
    public String toString() {
        return "SystemUiAdList{"
                + "mRequestId='" + mRequestId + '\''
                + ", mExpiredTime=" + mExpiredTime
                + ", mEntityArray=" + Arrays.toString(mEntityArray)
                + '}';
    }

    public SystemUiAdList() {
    }

    public void setEntityArray(SystemUiAdEntity[] entityArray) {
        mEntityArray = entityArray;
    }


    public long getExpiredTime() {
        return mExpiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        mExpiredTime = expiredTime;
    }

    public SystemUiAdEntity[] getEntityArray() {
        return mEntityArray;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    /**
     * 移除广告
     * @param pkgName 包名
     */
    public void removeEntityByPkgName(String pkgName) {
        if (mEntityArray == null) {
            return;
        }
        // Builds a filtered copy that drops null slots and every entry whose package name equals
        // pkgName; a null pkgName matches entries whose package name is null.
        ArrayList<SystemUiAdEntity> entities = new ArrayList<>();
        for (SystemUiAdEntity adEntity : mEntityArray) {
            if (adEntity == null) {
                continue;
            }
            if (Objects.equals(pkgName, adEntity.getPkgName())) {
                continue;
            }
            entities.add(adEntity);
        }
        //check resize for length
        // if length changed, it needs resize
        if (entities.size() == mEntityArray.length) {
            return;
        }
        //if it is empty, set entityArray as null
        if (entities.isEmpty()) {
            // An array left with no entries becomes null rather than empty, so getEntityArray then
            // returns null.
            mEntityArray = null;
            return;
        }
        SystemUiAdEntity[] result = new SystemUiAdEntity[entities.size()];
        entities.toArray(result);
        mEntityArray = result;
    }

    public boolean isExposeLimit() {
        return isExposeLimit;
    }

    public void setExposeLimit(boolean exposeLimit) {
        isExposeLimit = exposeLimit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRequestId);
        dest.writeLong(mExpiredTime);
        // A null array is written as length -1, and createTypedArray in the Parcel constructor
        // turns it back into null.
        dest.writeTypedArray(mEntityArray, flags);
    }

    public SystemUiAdList(Parcel in) {
        this.mRequestId = in.readString();
        this.mExpiredTime = in.readLong();
        this.mEntityArray = in.createTypedArray(SystemUiAdEntity.CREATOR);
    }

    public static final Creator<SystemUiAdList> CREATOR = new Creator<SystemUiAdList>() {
        @Override
        public SystemUiAdList createFromParcel(Parcel source) {
            return new SystemUiAdList(source);
        }

        @Override
        public SystemUiAdList[] newArray(int size) {
            return new SystemUiAdList[size];
        }
    };
}

/*
 * Describes one ad entry: a package name, a position and a launch Intent, plus a local exposure
 * counter and an attached source object. Only the package name, position and Intent cross a
 * Parcel, in that order. Only those three take part in equals and hashCode, so two entries with
 * different exposure counts or sources compare equal.
 */
package com.oplus.systemui.parcel;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 广告信息实体类
 */
public class SystemUiAdEntity implements Parcelable {
    private Intent mIntent;
    private String mPkgName;
    private int mPosition;
    /**
     * Kept only in this object and not parceled, so an entry rebuilt from a Parcel starts at 0.
     */
    private int mExposeCount;
    /**
     * Not parceled and not compared, so a copy read from a Parcel has null here.
     */
    private Object mSource;

    @Override
    public String toString() {
        return "SystemUiAdEntity{"
                + "mPkgName='" + mPkgName + '\''
                + ", mPosition=" + mPosition
                + ", mIntent=" + mIntent
                + '}';
    }

    public SystemUiAdEntity() {
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        mPkgName = pkgName;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public int getExposeCount() {
        return mExposeCount;
    }

    public void incrementExposeCount() {
        mExposeCount++;
    }

    public Object getSource() {
        return mSource;
    }

    public void setSource(Object source) {
        mSource = source;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        SystemUiAdEntity that = (SystemUiAdEntity) object;
        return mPosition == that.mPosition
                && Objects.equals(mPkgName, that.mPkgName)
                && Objects.equals(mIntent, that.mIntent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mPkgName, mPosition, mIntent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor, which reads a string, then an int, then a
        // Parcelable.
        dest.writeString(mPkgName);
        dest.writeInt(mPosition);
        dest.writeParcelable(mIntent, flags);
    }


    public static final Creator<SystemUiAdEntity> CREATOR = new Creator<SystemUiAdEntity>() {
        @Override
        public SystemUiAdEntity createFromParcel(Parcel source) {
            return new SystemUiAdEntity(source);
        }

        @Override
        public SystemUiAdEntity[] newArray(int size) {
            return new SystemUiAdEntity[size];
        }
    };

    public SystemUiAdEntity(Parcel in) {
        this.mPkgName = in.readString();
        this.mPosition = in.readInt();
        // Rebuilds the nested Parcelable with the class loader that defines Intent; a null Intent
        // written by writeParcelable comes back as null.
        this.mIntent = in.readParcelable(Intent.class.getClassLoader());
    }
}

/*
 * Describes one car registered to a user: user ID, hardware key, brand, model, year, license,
 * creation and update timestamps, plus a list of CarPosition reports. Gson fills the annotated
 * fields, while the eight-argument constructor or the setters fill them in code. Parcel round
 * trips carry only those eight scalar fields, so the position list and displayModelName are
 * dropped when parceled. The first list element serves as the latest position for
 * getLastCarPosition and getCarLatLng, and compareTo orders cars by brand descending, then by
 * creation time within a brand.
 */
package com.tortafen.lib.telematics.model.car;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.tortafen.lib.telematics.utility.DebugHelper;

import java.util.ArrayList;

public class UserCarsInfo implements Parcelable, Comparable<UserCarsInfo> {
    protected static String TAG = "UserCarsInfo";

    private int displayModelName;
    //基本資訊
    @SerializedName("UserId")
    private int mUserId;

    @SerializedName("HardwareKey")
    private String mHardwareKey;

    @SerializedName("Brand")
    private String mBrand;

    @SerializedName("Model")
    private String mModel;

    @SerializedName("ManufactureYear")
    private String mManufactureYear;

    @SerializedName("VehicleLicense")
    private String mVehicleLicense;

    @SerializedName("CreatedTime")
    private String mCreatedTime;

    @SerializedName("UpdateTime")
    private String mUpdateTime;

    /**
     * Null until setCarPosition is called with a non-null list, and parceled copies also have it
     * null, so readers check for null and empty before indexing.
     */
    private ArrayList<CarPosition> mCarPositionList;


    public UserCarsInfo() {

    }


    public UserCarsInfo(int userId,
                        String hardwareKey,
                        String brand,
                        String model,
                        String manufactureYear,
                        String vehicleLicense,
                        String createdTime,
                        String updateTime) {
        this.mUserId = userId;
        this.mHardwareKey = hardwareKey;
        this.mBrand = brand;
        this.mModel = model;
        this.mManufactureYear = manufactureYear;
        this.mVehicleLicense = vehicleLicense;
        this.mCreatedTime = createdTime;
        this.mUpdateTime = updateTime;

    }

    //**********Parcelable*************
    public UserCarsInfo(Parcel parcel) {
        this.mUserId = parcel.readInt();
        this.mHardwareKey = parcel.readString();
        this.mBrand = parcel.readString();
        this.mModel = parcel.readString();
        this.mManufactureYear = parcel.readString();
        this.mVehicleLicense = parcel.readString();
        this.mCreatedTime = parcel.readString();
        this.mUpdateTime = parcel.readString();

    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int value) {
        mUserId = value;
    }

    public void setHardwareKey(String key) {
        this.mHardwareKey = key;
    }

    public String getHardwareKey() {
        return mHardwareKey;
    }

    public String getBrand() {
        return mBrand;
    }

    public void setBrand(String brand) {
        this.mBrand = brand;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        this.mModel = model;
    }

    public String getVehicleLicense() {
        return mVehicleLicense;
    }

    public String getManufactureYear() {
        return mManufactureYear;
    }

    public void setManufactureYear(String year) {
        this.mManufactureYear = year;
    }

    public void setVehicleLicense(String value) {
        this.mVehicleLicense = value;
    }

    public String getCreatedTime() {
        return mCreatedTime;
    }

    public void setCreatedTime(String timestamp) {
        this.mCreatedTime = timestamp;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String timestamp) {
        this.mUpdateTime = timestamp;
    }

    public ArrayList<CarPosition> getCarPosition() {
        return mCarPositionList;
    }

    /**
     * Index 0 is treated as the latest report, so the newest position must come first in the
     * supplied list, and a null or empty list gives null.
     */
    public CarPosition getLastCarPosition() {
        if (mCarPositionList != null && mCarPositionList.size() > 0) {
            return mCarPositionList.get(0);
        }
        return null;
    }

    public com.google.android.gms.maps.model.LatLng getCarLatLng() {
        if (mCarPositionList != null && mCarPositionList.size() > 0) {
            // This uses the scaled getters, so microdegree input becomes degrees here.
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(mCarPositionList.get(0).getLat(), mCarPositionList.get(0).getLon());

            return latLng;
        }
        return null;
    }

    /**
     * A null argument is ignored and keeps the current list; otherwise the caller's list object
     * itself is stored, so later changes the caller makes to it show through here.
     */
    public void setCarPosition(ArrayList<CarPosition> carPositionList) {
        if (carPositionList != null) {
            mCarPositionList = new ArrayList<CarPosition>();
            mCarPositionList = carPositionList;
        }

    }

    /*
    * 這個描述目前包含物件的 Parcelable 物件的種類描述。
    * @return 描述種類
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
       * 將此物件的資料物件扁平化寫入至給定的 Parcel。
       *
       * @param dest 要寫入此物件的 Parcel。
       * @param flags 如何寫入此物件的加註說明。如果
       * 這個物件會回傳做為 value Parcelable.describeContents()，
       * Parcelable.PARCELABLE_WRITE_RETURN_VALUE 旗標
        */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes an int, then seven strings, in the order the Parcel constructor reads them, so a
        // new field must be added to both at the same position.
        dest.writeInt(this.mUserId);
        dest.writeString(this.mHardwareKey);
        dest.writeString(this.mBrand);
        dest.writeString(this.mModel);
        dest.writeString(this.mManufactureYear);
        dest.writeString(this.mVehicleLicense);
        dest.writeString(this.mCreatedTime);
        dest.writeString(this.mUpdateTime);

    }

    /**
     * This creator builds UserCarsInfo from the parcel.
     */
    public static final Parcelable.Creator<UserCarsInfo> CREATOR = new Parcelable.Creator<UserCarsInfo>() {

        @Override
        public UserCarsInfo createFromParcel(Parcel in) {
            return new UserCarsInfo(in);
        }

        @Override
        public UserCarsInfo[] newArray(int size) {
            return new UserCarsInfo[size];
        }
    };


    //**********Sorting*************
    @Override
    public int compareTo(UserCarsInfo userCarsInfo) {
        // Both brands and both creation times must be non-null, since compareToIgnoreCase is
        // called on them directly and a null throws NullPointerException.
        String sortMethod;

        // Each comparison writes three log lines through DebugHelper, so sorting a long list
        // produces many log entries.
        DebugHelper.log(TAG, "mBrand:" + mBrand);
        DebugHelper.log(TAG, "getBrand:" + userCarsInfo.getBrand());

        // Equal brands, ignoring case, fall back to creation time compared as text, so the order
        // is chronological only when the timestamps share one fixed-width format.
        if (this.mBrand.compareToIgnoreCase(userCarsInfo.getBrand()) == 0) {
            sortMethod = "01";
            DebugHelper.log(TAG, sortMethod + ":" + this.mCreatedTime.compareToIgnoreCase(userCarsInfo.getCreatedTime()));
            return this.mCreatedTime.compareToIgnoreCase(userCarsInfo.getCreatedTime());
        } else {
            sortMethod = "02";
            DebugHelper.log(TAG, sortMethod + ":" + userCarsInfo.getBrand().compareToIgnoreCase(this.mBrand));
            // The arguments are reversed here, giving descending brand order: comparing this
            // "Audi" with "BMW" returns "BMW".compareToIgnoreCase("Audi"), a positive number, so
            // Audi sorts after BMW.
            return userCarsInfo.getBrand().compareToIgnoreCase(this.mBrand);
        }

    }

}

/*
 * A mutable record of one car tied to a user: brand, model, manufacture year, license, hardware
 * key, and server time values. The short constructor sets only the car fields. The long one also
 * sets the user id and timestamps. Getters return the fields as stored, with no adjustNull
 * wrapping, so unset Strings come back null.
 */
package com.tortafen.account.model;

public class UserOwnCarsInfo {

    private int mUserId;
    private String mHardwareKey;
    private String mBrand;
    private String mModel;
    private String mManufactureYear;
    private String mVehicleLicense;

    private String mCreatedTime;
    private String mUpdateTime;
    /**
     * These are ints, whose maximum is 2,147,483,647. Callers must pass a unit that fits, such as
     * seconds; a millisecond count would not fit.
     */
    private int mCreateEpoch;
    private int mUpdateEpoch;

    /**
     * The user id and both epochs stay 0, and both time strings stay null.
     */
    public UserOwnCarsInfo(String carBrand, String carModel,
                           String carManufactureYear, String carVehicleLicense, String carHardwareKey) {

        mBrand = carBrand;
        mModel = carModel;
        mManufactureYear = carManufactureYear;
        mVehicleLicense = carVehicleLicense;
        mHardwareKey = carHardwareKey;
    }

    public UserOwnCarsInfo(int userId, String hardwareKey, String brand, String model, String manufactureYear, String vehicleLicense, String createdTime, String updateTime, int createEpoch, int updateEpoch) {

        mUserId = userId;
        mHardwareKey = hardwareKey;
        mBrand = brand;
        mModel = model;
        mManufactureYear = manufactureYear;
        mVehicleLicense = vehicleLicense;
        mCreatedTime = createdTime;
        mUpdateTime = updateTime;
        mCreateEpoch = createEpoch;
        mUpdateEpoch = updateEpoch;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int UserId) {
        this.mUserId = UserId;
    }

    public String getHardwareKey() {
        return mHardwareKey;
    }

    public void setHardwareKey(String HardwareKey) {
        this.mHardwareKey = HardwareKey;
    }

    public String getBrand() {
        return mBrand;
    }

    public void setBrand(String Brand) {
        this.mBrand = Brand;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String Model) {
        this.mModel = Model;
    }

    public String getManufactureYear() {
        return mManufactureYear;
    }

    public void setManufactureYear(String ManufactureYear) {
        this.mManufactureYear = ManufactureYear;
    }

    public String getVehicleLicense() {
        return mVehicleLicense;
    }

    public void setVehicleLicense(String VehicleLicense) {
        this.mVehicleLicense = VehicleLicense;
    }

    public String getCreatedTime() {
        return mCreatedTime;
    }

    /**
     * The time strings are kept separately from the epoch fields. Setting one does not update the
     * other.
     */
    public void setCreatedTime(String CreatedTime) {
        this.mCreatedTime = CreatedTime;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String UpdateTime) {
        this.mUpdateTime = UpdateTime;
    }

    public int getCreateEpoch() {
        return mCreateEpoch;
    }

    public void setCreateEpoch(int CreateEpoch) {
        this.mCreateEpoch = CreateEpoch;
    }

    public int getUpdateEpoch() {
        return mUpdateEpoch;
    }

    /**
     * Any value is stored. Nothing checks it against the create epoch.
     */
    public void setUpdateEpoch(int UpdateEpoch) {
        this.mUpdateEpoch = UpdateEpoch;
    }
}

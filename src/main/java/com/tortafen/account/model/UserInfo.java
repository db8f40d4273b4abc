/*
 * A Parcelable user profile. The birthday and gender setters convert view text into server form,
 * and the getters ending in ForView convert it back. Most String getters go through adjustNull.
 * writeToParcel and the Parcel constructor must keep the same twelve-field order.
 */
package com.tortafen.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.account.utility.UtilityApi;
import com.tortafen.api.utility.Encoder;
import com.tortafen.api.utility.encode.TokenEncode;

import java.io.UnsupportedEncodingException;

public class UserInfo implements Parcelable {

    String mAccount;
    String mPassword;

    String mUserName;
    String mBirthday;
    String mGender;
    String mEmail;
    String mLiving;
    String mCarBrands;
    String mCarType;
    String mCarYear;
    String mVehicleLicense;
    String mUserImageUrl;

    public UserInfo() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. A new field must be added at
     * the same position in both.
     */
    public UserInfo(Parcel p) {

        mAccount = p.readString();
        mPassword = p.readString();

        mUserName = p.readString();
        mBirthday = p.readString();
        mGender = p.readString();
        mEmail = p.readString();
        mLiving = p.readString();
        mCarBrands = p.readString();
        mCarType = p.readString();
        mCarYear = p.readString();
        mVehicleLicense = p.readString();
        mUserImageUrl = p.readString();
    }

    /**
     * Unlike the setters, this stores birthday and gender exactly as given, with no conversion.
     */
    public UserInfo(String acount, String password, String userName, String birthday, String gender, String email, String living, String carBrands, String carType, String carYear, String vehicleLicense,String mUserImageUrl) {
        this.mAccount = acount;
        this.mPassword = password;

        this.mUserName = userName;
        this.mBirthday = birthday;
        this.mGender = gender;
        this.mEmail = email;
        this.mLiving = living;
        this.mCarBrands = carBrands;
        this.mCarType = carType;
        this.mCarYear = carYear;
        this.mVehicleLicense = vehicleLicense;
        this.mUserImageUrl = mUserImageUrl;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setBirthday(String birthday) {
        // For example, "1990/5/3" is stored as "1990-5-3".
        mBirthday = parseBirthdayDataForServer(birthday);
    }

    public void setGender(String gender) {
        // For example, "男" is stored as "male". Text with no mapping is stored unchanged.
        mGender = parseSexDataForServer(gender);
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setLiving(String living) {
        mLiving = living;
    }

    public void setCarBrands(String carBrands) {
        mCarBrands = carBrands;
    }

    public void setVehicleLicense(String vehicleLicense) {
        mVehicleLicense = vehicleLicense;
    }

    public void setCarType(String carType) {
        mCarType = carType;
    }

    public void setCarYear(String carYear) {
        mCarYear = carYear;
    }

    public void setUserImage(String userImage) {
       mUserImageUrl = userImage;
    }

    public String getUserImageUrl() {
        return UtilityApi.adjustNull(mUserImageUrl);
    }

    public String getAccount() {
        return UtilityApi.adjustNull(mAccount);
    }

    public String getPassword() {
        return UtilityApi.adjustNull(mPassword);
    }

    public String getPasswordEncode() throws UnsupportedEncodingException {

        // Reads the raw field, not the adjustNull value. It Base64-decodes the password through
        // Encoder, then passes the result through TokenEncode.getPhoneID.
        String Base64Password = Encoder.getBase64Decode(mPassword);

        String encodePassword = TokenEncode.getPhoneID(Base64Password);

        return encodePassword;
    }

    public String getUserName() {
        return UtilityApi.adjustNull(mUserName);
    }

    public String getBirthdayForView() {

        // For example, "1990-5-3" becomes "1990/05/03". Fewer than three parts or a non-number
        // throws; the exception is caught, and the empty starting value is passed back through
        // adjustNull.
        String[] birthdaySplit = UtilityApi.adjustNull(mBirthday).split("-");
        String birthday = "";

        try {
            birthday = String.format("%d/%02d/%02d", Integer.valueOf(birthdaySplit[0]), Integer.valueOf(birthdaySplit[1]), Integer.valueOf(birthdaySplit[2]));
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return UtilityApi.adjustNull(birthday);
    }

    public String getBirthdayForServer() {
        return UtilityApi.adjustNull(mBirthday);
    }

    public String getGenderForView() {

        String gender = UtilityApi.adjustNull(mGender);

        // Only "male" and "female" get their own labels. "unknow", "other", empty and any other
        // value all map to the third label.
        if (gender.equals("unknow") || gender.equals("other")) {
            gender = "不想說";
        } else if (gender.equals("male")) {
            gender = "男";
        } else if (gender.equals("female")) {
            gender = "女";
        } else {
            gender = "不想說";
        }

        return gender;
    }

    public String getGenderForServer() {
        return UtilityApi.adjustNull(mGender);
    }

    public String getEmail() {
        return UtilityApi.adjustNull(mEmail);
    }

    public String getLiving() {
        return UtilityApi.adjustNull(mLiving);
    }

    public String getCarBrands() {
        return UtilityApi.adjustNull(mCarBrands);
    }

    public String getCarType() {
        return UtilityApi.adjustNull(mCarType);
    }

    public String getCarYear() {

        // Returns "" whenever checkStringNotEmpty rejects the stored year.
        return (com.tortafen.api.utility.UtilityApi.checkStringNotEmpty(mCarYear)) ? UtilityApi.adjustNull(mCarYear) : "";
    }

    public String getVehicleLicense() {
        return UtilityApi.adjustNull(mVehicleLicense);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor.
        dest.writeString(mAccount);
        dest.writeString(mPassword);

        dest.writeString(mUserName);
        dest.writeString(mBirthday);
        dest.writeString(mGender);
        dest.writeString(mEmail);
        dest.writeString(mLiving);
        dest.writeString(mCarBrands);
        dest.writeString(mCarType);
        dest.writeString(mCarYear);
        dest.writeString(mVehicleLicense);
        dest.writeString(mUserImageUrl);
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel p) {return new UserInfo(p);}

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Returns year, zero-based month and day. For example, "1990-05-03" gives {1990, 4, 3}.
     * "1990/05/03" fails the dash parse with NumberFormatException and is retried on "/". An input
     * with fewer than three parts throws out of this method.
     */
    public static int[] parseBirthdayData(String birthdayString) {

        int[] birthdayData = {0, 0, 0};

        String[] birthday = birthdayString.split("-");

        try{
            birthdayData[0] = Integer.valueOf(birthday[0]);
            birthdayData[1] = Integer.valueOf(birthday[1]) - 1;
            birthdayData[2] = Integer.valueOf(birthday[2]);

        }catch (NumberFormatException e){

            birthday = birthdayString.split("/");

            birthdayData[0] = Integer.valueOf(birthday[0]);
            birthdayData[1] = Integer.valueOf(birthday[1]) - 1;
            birthdayData[2] = Integer.valueOf(birthday[2]);

        }

        return birthdayData;
    }

    public static String getBirthdayStringForView(int year, int month, int day) {
        // Adds 1 back to the zero-based month and pads only the month. For example, (1990, 4, 3)
        // gives "1990/05/3".
        return String.format("%d/%02d/%d", year, month + 1, day);
    }

    private String parseBirthdayDataForServer(String birthdayStringForView){

        String birthdayForServer = birthdayStringForView;

        // Slashes become dashes. The Chinese unit characters also become dashes, so "1990年5月3日"
        // gives "1990-5-3-" with a trailing dash.
        if(birthdayForServer.contains("/")) birthdayForServer = birthdayForServer.replace("/", "-");

        birthdayForServer = birthdayForServer
                .replace("年","-")
                .replace("月","-")
                .replace("日","-")
                .replace("號","-");

        return birthdayForServer;
    }

    private String parseSexDataForServer(String sexForView){

        String sexForServer = sexForView;

        // Both "不想說" and "不公開" map to "other". Any text not listed passes through unchanged.
        if(sexForServer.equals("男")) {
            sexForServer = "male";
        }else if(sexForServer.equals("女")){
            sexForServer =  "female";
        }else if(sexForServer.equals("不想說")){
            sexForServer = "other";
        }else if(sexForServer.equals("不公開")){
            sexForServer = "other";
        }

        return sexForServer;

    }

}

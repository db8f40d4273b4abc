/*
 * Carries a per-user ad-terms answer: an agreement flag, a device ID string and an integer log
 * type. It is built from a JSON object, from the three-argument constructor or from a Parcel.
 * parsingJson rejects a null object, and getNeedAgree lets a debug switch override the stored
 * flag. The Parcel constructor and writeToParcel share one field order.
 */
package com.tortafen.lib.telematics.model.adterms;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.lib.telematics.utility.DebugHelper;

import org.json.JSONObject;

public class AdTermsCheckByUserid implements Parcelable {
    static String TAG = "AdTermsCheckByUserid";

    public static int CAR_LOG_TYPE = 9;
    public static int MOBILE_LOG_TYPE = 10;

    boolean needAgree;
    String DeviceID;
    int Logtype;

    public String getDeviceID() {
        return DeviceID;
    }

    public boolean getNeedAgree() {
        // When DebugHelper.checkOpen() returns true this reports false whatever the stored value
        // is, so no agreement is asked for.
        return DebugHelper.checkOpen() ? false : needAgree;
    }

    public AdTermsCheckByUserid() {

    }

    public AdTermsCheckByUserid(JSONObject jsonObject) {
        parsingJson(jsonObject);
    }

    /**
     * Missing keys do not fail: optBoolean gives false, optString gives an empty string and optInt
     * gives 0, so only a null object throws.
     */
    private void parsingJson(JSONObject jsonObject) throws IllegalArgumentException {
        if (jsonObject == null) {
            throw new IllegalArgumentException("jsonObject is null");
        }
        this.needAgree = jsonObject.optBoolean("needAgree");
        this.DeviceID = jsonObject.optString("DeviceID");
        this.Logtype = jsonObject.optInt("Logtype");
    }

    public AdTermsCheckByUserid(boolean needAgree, String DeviceID, int Logtype) {
        this.needAgree = needAgree;
        this.DeviceID  = DeviceID;
        this.Logtype = Logtype;

    }

    //**********Parcelable*************
    public AdTermsCheckByUserid(Parcel parcel) {
        // Reads a byte, a string and an int in exactly the order writeToParcel writes them, and
        // reordering either side would shift every later value.
        needAgree = parcel.readByte() != 0;
        DeviceID = parcel.readString();
        Logtype = parcel.readInt();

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
        dest.writeByte((byte) (needAgree ? 1 : 0));
        dest.writeString(DeviceID);
        dest.writeInt(Logtype);

    }

    public static final Creator<AdTermsCheckByUserid> CREATOR = new Creator<AdTermsCheckByUserid>() {

        @Override
        public AdTermsCheckByUserid createFromParcel(Parcel in) {
            return new AdTermsCheckByUserid(in);
        }

        @Override
        public AdTermsCheckByUserid[] newArray(int size) {
            return new AdTermsCheckByUserid[size];
        }
    };

}

/*
 * Holds the result of an ad-terms check (whether agreement is needed, plus a version string and a
 * link) and passes it between Android components as a Parcelable. The fields are filled either by
 * the three-argument constructor or by the Parcel constructor that CREATOR calls. writeToParcel
 * must write the fields in the same order that the Parcel constructor reads them.
 */
package com.tortafen.lib.telematics.model.adterms;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.api.utility.UtilityApi;

public class AdTermsCheck implements Parcelable {
    static String TAG = "AdTermsCheck";

    boolean needAgree;
    String adTermsVersion;
    String adTermsLink;

    public boolean getNeedAgree() {
        return needAgree;
    }
    public String getAdTermsLink() {
        // The link and version getters pass the stored field through UtilityApi.adjustNull instead
        // of returning it directly, unlike getNeedAgree.
        return UtilityApi.adjustNull(adTermsLink);
    }
    public String getAdTermsVersion() {
        return UtilityApi.adjustNull(adTermsVersion);
    }



    public AdTermsCheck() {

    }

    public AdTermsCheck(boolean needAgree, String adTermsVersion, String adTermsLink) {
        this.needAgree = needAgree;
        this.adTermsVersion = adTermsVersion;
        this.adTermsLink = adTermsLink;
    }



    //**********Parcelable*************
    public AdTermsCheck(Parcel parcel) {
        // The boolean travels as one byte, and any nonzero byte reads back as true, matching the 1
        // or 0 written in writeToParcel.
        needAgree = parcel.readByte() != 0;
        adTermsVersion = parcel.readString();
        adTermsLink = parcel.readString();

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
        dest.writeString(adTermsVersion);
        dest.writeString(adTermsLink);
    }

    public static final Creator<AdTermsCheck> CREATOR = new Creator<AdTermsCheck>() {

        @Override
        public AdTermsCheck createFromParcel(Parcel in) {
            return new AdTermsCheck(in);
        }

        @Override
        public AdTermsCheck[] newArray(int size) {
            return new AdTermsCheck[size];
        }
    };

}

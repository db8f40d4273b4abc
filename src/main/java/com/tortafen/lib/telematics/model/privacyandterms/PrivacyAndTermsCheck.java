/*
 * Carries the result of a privacy-and-terms check: whether the user must agree to the privacy
 * policy and to the ad terms, the versions and link involved, and a hardware id. The public
 * constructor fills every field except the hardware id, which only setHardwareId or unparceling
 * sets. The privacy link and version getters route their values through UtilityApi.adjustNull,
 * while getHardwareId returns the field as stored. Instances travel as a Parcelable, and
 * writeToParcel and the Parcel constructor share one field order.
 */
package com.tortafen.lib.telematics.model.privacyandterms;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.api.utility.UtilityApi;

public class PrivacyAndTermsCheck implements Parcelable {

    public String getHardwareId() {
        return hardwareId;
    }

    /**
     * Until this is called, an instance built by the public constructor holds a null hardware id.
     */
    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public boolean isAdNeedAgree() {
        return adNeedAgree;
    }

    public boolean isNeedAgree() {
        return needAgree;
    }

    public String getPrivacyLink() {
        return UtilityApi.adjustNull(privacyLink);
    }

    public String getPrivacyVersion() {
        return UtilityApi.adjustNull(privacyVersion);
    }

    public String getAdTermsVersion() {
        return UtilityApi.adjustNull(adTermsVersion);
    }

    static String TAG = PrivacyAndTermsCheck.class.getSimpleName();

    boolean needAgree;
    String privacyVersion;
    String privacyLink;
    boolean adNeedAgree;
    String adTermsVersion;
    String hardwareId;

    public PrivacyAndTermsCheck(boolean needAgree, String privacyVersion, String privacyLink, boolean adNeedAgree, String adTermsVersion) {
        this.needAgree = needAgree;
        this.privacyVersion = privacyVersion;
        this.privacyLink = privacyLink;
        this.adNeedAgree = adNeedAgree;
        this.adTermsVersion = adTermsVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 for true and 0 for false, and the reader treats
        // any nonzero byte as true.
        dest.writeByte(this.needAgree ? (byte) 1 : (byte) 0);
        dest.writeString(this.privacyVersion);
        dest.writeString(this.privacyLink);
        dest.writeByte(this.adNeedAgree ? (byte) 1 : (byte) 0);
        dest.writeString(this.adTermsVersion);
        dest.writeString(this.hardwareId);
    }

    /**
     * Reads in exactly the order writeToParcel writes: a byte, two strings, a byte, then two
     * strings. Reordering either side shifts every later field into the wrong slot.
     */
    protected PrivacyAndTermsCheck(Parcel in) {
        this.needAgree = in.readByte() != 0;
        this.privacyVersion = in.readString();
        this.privacyLink = in.readString();
        this.adNeedAgree = in.readByte() != 0;
        this.adTermsVersion = in.readString();
        this.hardwareId = in.readString();
    }

    public static final Parcelable.Creator<PrivacyAndTermsCheck> CREATOR = new Parcelable.Creator<PrivacyAndTermsCheck>() {
        @Override
        public PrivacyAndTermsCheck createFromParcel(Parcel source) {
            return new PrivacyAndTermsCheck(source);
        }

        @Override
        public PrivacyAndTermsCheck[] newArray(int size) {
            return new PrivacyAndTermsCheck[size];
        }
    };
}

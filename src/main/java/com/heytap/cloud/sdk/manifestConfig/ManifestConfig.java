/*
 * Carries an app's credentials, server address, version code and three flags across process
 * boundaries as an Android Parcel. writeToParcel writes the fields in a fixed order, and CREATOR
 * reads them back in that same order. The two methods must therefore change together: inserting or
 * reordering a field in one but not the other shifts every later read.
 */
package com.heytap.cloud.sdk.manifestConfig;

import android.os.Parcel;
import android.os.Parcelable;

public class ManifestConfig implements Parcelable {
    public String appId;
    public String appKey;
    public String appSecret;

    public String serverUrl;

    public boolean debugEnabled;

    public boolean enabled;

    public int versionCode;

    public boolean sandboxEnabled;

    public ManifestConfig() {}

    // Used by CREATOR when restoring from a Parcel
    public ManifestConfig(int i) {}

    @Override
    public final int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appId);
        dest.writeString(this.appKey);
        dest.writeString(this.appSecret);
        dest.writeString(this.serverUrl);
        // Parcel has no plain boolean writer here, so each flag travels as one byte, 1 for true
        // and 0 for false.
        dest.writeByte(this.debugEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.versionCode);
        dest.writeByte(this.sandboxEnabled ? (byte) 1 : (byte) 0);
    }

    public static final Creator<ManifestConfig> CREATOR = new Creator<ManifestConfig>() {
        @Override
        public final ManifestConfig createFromParcel(Parcel source) {
            // The int constructor sets nothing, so every field below comes only from the parcel.
            ManifestConfig config = new ManifestConfig(0);
            config.appId = source.readString();
            config.appKey = source.readString();
            config.appSecret = source.readString();
            config.serverUrl = source.readString();
            // Any nonzero byte reads as true, matching the 1/0 written above.
            config.debugEnabled = source.readByte() != 0;
            config.enabled = source.readByte() != 0;
            config.versionCode = source.readInt();
            config.sandboxEnabled = source.readByte() != 0;
            return config;
        }

        @Override
        public final ManifestConfig[] newArray(int size) {
            return new ManifestConfig[size];
        }
    };
}

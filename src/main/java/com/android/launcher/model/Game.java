/*
 * A game entry for the launcher, holding display and download fields with Lombok-generated getters
 * and setters, packed into an Android Parcel so it can move between components. writeToParcel
 * writes ten fields in a fixed order, and the protected constructor reads them back in that same
 * order. CREATOR builds instances through that constructor. index, iconUrl and IsShow are never
 * written, so after a round trip through a Parcel they come back as 0, null and 0.
 */
package com.android.launcher.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Game implements Parcelable {
    /**
     * Kept only in memory: writeToParcel leaves this field out, as it does iconUrl and IsShow.
     */
    private @lombok.Getter
    @lombok.Setter
    int index;
    private @lombok.Getter
    @lombok.Setter
    String iconUrl;
    private @lombok.Getter
    @lombok.Setter
    long IsShow;
    private @lombok.Getter
    @lombok.Setter
    long GameID;
    private @lombok.Getter
    @lombok.Setter
    String ImgUrl;
    private @lombok.Getter
    @lombok.Setter
    String GameName;
    private @lombok.Getter
    @lombok.Setter
    String GameDesc;
    private @lombok.Getter
    @lombok.Setter
    String RelaseTime;
    private @lombok.Getter
    @lombok.Setter
    String GameSize;
    private @lombok.Getter
    @lombok.Setter
    int CanDownload;
    private @lombok.Getter
    @lombok.Setter
    String DownPath;
    private @lombok.Getter
    @lombok.Setter
    int DownCount;
    private @lombok.Getter
    @lombok.Setter
    String GamePackage;

    @Override
    public int describeContents() {
        // Returns 0 because no field here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Game(Parcel) exactly, because Parcel values
        // carry no names.
        dest.writeLong(this.GameID);
        dest.writeString(this.ImgUrl);
        dest.writeString(this.GameName);
        dest.writeString(this.GameDesc);
        dest.writeString(this.RelaseTime);
        dest.writeString(this.GameSize);
        dest.writeInt(this.CanDownload);
        dest.writeString(this.DownPath);
        dest.writeInt(this.DownCount);
        dest.writeString(this.GamePackage);
    }

    public Game() {
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them; reordering either side would
     * put values into the wrong fields.
     */
    protected Game(Parcel in) {
        this.GameID = in.readLong();
        this.ImgUrl = in.readString();
        this.GameName = in.readString();
        this.GameDesc = in.readString();
        this.RelaseTime = in.readString();
        this.GameSize = in.readString();
        this.CanDownload = in.readInt();
        this.DownPath = in.readString();
        this.DownCount = in.readInt();
        this.GamePackage = in.readString();
    }

    /**
     * Android finds this static CREATOR field to rebuild Game objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel source) {
            return new Game(source);
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };
}

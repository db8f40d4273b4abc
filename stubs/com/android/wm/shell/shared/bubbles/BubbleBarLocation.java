// Stand-in for the window manager shell's parcelable enum
// com.android.wm.shell.shared.bubbles.BubbleBarLocation (system UI): where the bubble bar sits.
package com.android.wm.shell.shared.bubbles;

import android.os.Parcel;
import android.os.Parcelable;

public enum BubbleBarLocation implements Parcelable {
    DEFAULT,
    LEFT,
    RIGHT;

    public static final Creator<BubbleBarLocation> CREATOR = new Creator<BubbleBarLocation>() {
        @Override
        public BubbleBarLocation createFromParcel(Parcel in) {
            return BubbleBarLocation.valueOf(in.readString());
        }

        @Override
        public BubbleBarLocation[] newArray(int size) {
            return new BubbleBarLocation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}

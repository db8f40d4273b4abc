// Stands in for the system's parcelable input channel (com.oplus.view), which carries an
// android.view.InputChannel between processes.
package com.oplus.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.InputChannel;

public class OplusInputChannel implements Parcelable {
    private InputChannel mInputChannel;

    public OplusInputChannel() {
    }

    public InputChannel getInputChannel() {
        return mInputChannel;
    }

    public void setInputChannel(InputChannel inputChannel) {
        mInputChannel = inputChannel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedObject(mInputChannel, flags);
    }

    public static final Creator<OplusInputChannel> CREATOR = new Creator<OplusInputChannel>() {
        @Override
        public OplusInputChannel createFromParcel(Parcel in) {
            OplusInputChannel channel = new OplusInputChannel();
            channel.mInputChannel = in.readTypedObject(InputChannel.CREATOR);
            return channel;
        }

        @Override
        public OplusInputChannel[] newArray(int size) {
            return new OplusInputChannel[size];
        }
    };
}

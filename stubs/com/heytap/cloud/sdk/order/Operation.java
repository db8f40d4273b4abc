// Stand-in for the cloud sync SDK's sync sequence entry (com.heytap.cloud.sdk.order.Operation),
// sent back to the cloud app in a parcelable list.
package com.heytap.cloud.sdk.order;

import android.os.Parcel;
import android.os.Parcelable;

public class Operation implements Parcelable {
    public static final Creator<Operation> CREATOR = new Creator<Operation>() {
        @Override
        public Operation createFromParcel(Parcel in) {
            return new Operation();
        }

        @Override
        public Operation[] newArray(int size) {
            return new Operation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}

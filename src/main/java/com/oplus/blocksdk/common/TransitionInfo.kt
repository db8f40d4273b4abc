/*
 * Parcelable pairing a RunningTaskInfo, which may be null, with a width and a height held as ints.
 * The fields are written in declaration order and read back in that same order, so writeToParcel
 * and the Parcel constructor must change together.
 */
package com.oplus.blocksdk.common

import android.app.ActivityManager.RunningTaskInfo
import android.os.Parcel
import android.os.Parcelable

data class TransitionInfo(
    val taskInfo: RunningTaskInfo?,
    val serverWidth: Int,
    val serverHeight: Int
) : Parcelable {

    /**
     * The typed readParcelable overload needs API 33 or higher.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(
            RunningTaskInfo::class.java.classLoader,
            RunningTaskInfo::class.java
        ),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(taskInfo, flags)
        parcel.writeInt(serverWidth)
        parcel.writeInt(serverHeight)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "TransitionInfo(taskInfo=$taskInfo, serverWidth=$serverWidth, serverHeight=$serverHeight)"
    }


    companion object CREATOR : Parcelable.Creator<TransitionInfo> {
        override fun createFromParcel(parcel: Parcel): TransitionInfo {
            return TransitionInfo(parcel)
        }

        override fun newArray(size: Int): Array<TransitionInfo?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Parcelable result holding a request code, an optional IconSurfaceInfo and a mutable
 * supportAnimBlock flag that starts as true. The flag sits outside the data-class constructor, so
 * equals, hashCode and copy ignore it, but it is still parcelled after the other two fields.
 */
package com.oplus.blocksdk.common

import android.os.Parcel
import android.os.Parcelable

data class RequestResult(val requestCode: Int, val iconSurfaceInfo: IconSurfaceInfo?) : Parcelable {

    var supportAnimBlock: Boolean = true

    /**
     * The typed readParcelable overload needs API 33 or higher. A null iconSurfaceInfo written by
     * writeParcelable reads back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readParcelable(
            IconSurfaceInfo::class.java.classLoader,
            IconSurfaceInfo::class.java
        )
    ) {
        supportAnimBlock = parcel.readBoolean()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(requestCode)
        parcel.writeParcelable(iconSurfaceInfo, flags)
        parcel.writeBoolean(supportAnimBlock)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "RequestResult{requestCode=$requestCode, iconSurfaceInfo=$iconSurfaceInfo, supportAnimBlock=$supportAnimBlock}"
    }

    companion object CREATOR : Parcelable.Creator<RequestResult> {
        override fun createFromParcel(parcel: Parcel): RequestResult {
            return RequestResult(parcel)
        }

        override fun newArray(size: Int): Array<RequestResult?> {
            return arrayOfNulls(size)
        }
    }
}

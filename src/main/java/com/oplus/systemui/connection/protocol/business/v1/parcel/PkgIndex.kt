/*
 * Pairs a package name with a zero-based index and parcels them as a string followed by an int.
 */
package com.oplus.systemui.connection.protocol.business.v1.parcel

import android.os.Parcel
import android.os.Parcelable

class PkgIndex(val pkg: String, val indexBase0: Int) : Parcelable {
    /**
     * A null string read from the parcel becomes empty, which keeps pkg non-null.
     */
    private constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readInt())

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pkg)
        dest.writeInt(indexBase0)
    }

    companion object CREATOR : Parcelable.Creator<PkgIndex> {
        override fun createFromParcel(parcel: Parcel) = PkgIndex(parcel)
        override fun newArray(size: Int) = arrayOfNulls<PkgIndex>(size)
    }
}

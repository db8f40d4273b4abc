/*
 * Describes one request batch held for retry: method, request id, the packages it covered as
 * PkgIndex entries, event time and optional failure details. Six values are written in order and
 * read back through CREATOR, with the last two reads guarded.
 */
package com.oplus.systemui.connection.protocol.business.v1.parcel

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

data class RetryBatchItem(
    val method: String,
    val requestId: String,
    val pkgIndexes: ArrayList<PkgIndex>,
    val evtTime: Long,
    val lastFailReason: String = "",
    val droppedPayload: String? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(method)
        dest.writeString(requestId)
        // Writes a count and then each PkgIndex through its own writeToParcel.
        // createTypedArrayList rebuilds the entries through PkgIndex.CREATOR.
        dest.writeTypedList(pkgIndexes)
        dest.writeLong(evtTime)
        dest.writeString(lastFailReason)
        dest.writeString(droppedPayload)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RetryBatchItem> {
        override fun createFromParcel(parcel: Parcel): RetryBatchItem = RetryBatchItem(
            method = parcel.readString() ?: "",
            requestId = parcel.readString() ?: "",
            pkgIndexes = parcel.createTypedArrayList(PkgIndex.CREATOR) ?: arrayListOf(),
            evtTime = parcel.readLong(),
            lastFailReason = if (parcel.dataAvail() > 0) parcel.readString() ?: "" else "",
            droppedPayload = if (parcel.dataAvail() > 0) parcel.readString() else null
        )
        override fun newArray(size: Int): Array<RetryBatchItem?> = arrayOfNulls(size)
    }
}

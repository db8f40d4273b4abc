/*
 * Holds one trace record of a get-ad-list event and writes it to a Parcel as one long, six ints, a
 * string and a final int. createFromParcel rebuilds the record by reading those values in the same
 * sequence.
 */
package com.oplus.systemui.connection.protocol.business.v1.parcel

import android.os.Parcel
import android.os.Parcelable

data class GetAdListTraceItem(
    val evtTime: Long,
    val gotAd: Int,
    val poolBefore: Int,
    val taken: Int,
    val remaining: Int,
    val slotCount: Int,
    val reason: Int,
    val reqId: String,
    val isPrefetch: Int
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(evtTime)
        dest.writeInt(gotAd)
        dest.writeInt(poolBefore)
        dest.writeInt(taken)
        dest.writeInt(remaining)
        dest.writeInt(slotCount)
        dest.writeInt(reason)
        // The string sits between ints, so a reader that is out of step here misreads isPrefetch
        // too.
        dest.writeString(reqId)
        dest.writeInt(isPrefetch)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<GetAdListTraceItem> {
        /**
         * Named arguments show the mapping, but the reads still run top to bottom and must mirror
         * the write order exactly. A null reqId read back becomes an empty string.
         */
        override fun createFromParcel(parcel: Parcel): GetAdListTraceItem = GetAdListTraceItem(
            evtTime = parcel.readLong(),
            gotAd = parcel.readInt(),
            poolBefore = parcel.readInt(),
            taken = parcel.readInt(),
            remaining = parcel.readInt(),
            slotCount = parcel.readInt(),
            reason = parcel.readInt(),
            reqId = parcel.readString() ?: "",
            isPrefetch = parcel.readInt()
        )
        override fun newArray(size: Int): Array<GetAdListTraceItem?> = arrayOfNulls(size)
    }
}

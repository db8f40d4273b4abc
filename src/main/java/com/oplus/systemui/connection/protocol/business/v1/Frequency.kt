/*
 * Carries three values, freqHour, freqTimes and interval, as a Parcelable; ConfigV1 writes one for
 * each Method entry in its map.
 */
package com.oplus.systemui.connection.protocol.business.v1

import android.os.Parcel
import android.os.Parcelable

data class Frequency(
    val freqHour: Int,
    val freqTimes: Int,
    val interval: Long,
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * createFromParcel reads in this same order, two ints then a long, so the two must change
     * together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(freqHour)
        parcel.writeInt(freqTimes)
        parcel.writeLong(interval)
    }

    companion object CREATOR : Parcelable.Creator<Frequency> {
        override fun createFromParcel(parcel: Parcel): Frequency = Frequency(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readLong(),
        )

        override fun newArray(size: Int): Array<Frequency?> = arrayOfNulls(size)
    }
}

/*
 * Parcelable bundle of a launcher item's details that is passed as an extra when the theme store
 * is started. writeToParcel and Creator.createFromParcel must handle fields in exactly the same
 * order, with a presence flag before each nullable Int.
 */
package com.android.launcher3.card.theme.data

import android.os.Parcel
import android.os.Parcelable

data class ExtraDataForStartThemeStore(
    val itemInfoId: Int,
    val cardName: String,
    val itemType: String,
    val spanSize: String?,
    val itemId: Int?,
    val cardType: Int?,
    val providerName: String?,
    val isForEdit: Boolean,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(itemInfoId)
        parcel.writeString(cardName)
        parcel.writeString(itemType)
        parcel.writeString(spanSize)
        // A Parcel has no null Int, so a 1 or 0 flag is written first; for example, itemId 5
        // writes 1 then 5, while a null itemId writes only 0.
        itemId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }
        cardType?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeString(providerName)
        parcel.writeInt(if (isForEdit) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExtraDataForStartThemeStore> = Creator()
    }

    class Creator : Parcelable.Creator<ExtraDataForStartThemeStore> {
        override fun createFromParcel(parcel: Parcel): ExtraDataForStartThemeStore {
            return ExtraDataForStartThemeStore(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ExtraDataForStartThemeStore?> {
            return arrayOfNulls(size)
        }

    }
}

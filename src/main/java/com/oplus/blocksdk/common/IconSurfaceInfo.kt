/*
 * Carries an icon's SurfaceControl, bounds, corner radius, redraw strategy and item type across
 * processes as a Parcelable.
 */
package com.oplus.blocksdk.common

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import android.view.SurfaceControl

data class IconSurfaceInfo(
    val keyCode: Int,
    val iconSurface: SurfaceControl,
    val rect: Rect,
    val radius: Float = 0f,
    val iconStrategy: Int = IconStrategy.CENTER_CROP,
    val itemType: Int = 0,
    val supportSmoothCorner: Boolean = true
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; the !! throws if the surface or
     * rect comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readParcelable(SurfaceControl::class.java.classLoader, SurfaceControl::class.java)!!,
        parcel.readParcelable(Rect::class.java.classLoader, Rect::class.java)!!,
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readBoolean()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(keyCode)
        // The surface is written with flags 0, whereas rect receives the caller's flags.
        parcel.writeParcelable(iconSurface, 0)
        parcel.writeParcelable(rect, flags)
        parcel.writeFloat(radius)
        parcel.writeInt(iconStrategy)
        parcel.writeInt(itemType)
        parcel.writeBoolean(supportSmoothCorner)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Prints the strategy by name instead of by its integer code.
     */
    override fun toString(): String {
        return "IconSurfaceInfo(keyCode=$keyCode, iconSurface=$iconSurface, rect=$rect, " +
                "radius=$radius, iconStrategy=${IconStrategy.strategyOrdinalToString(iconStrategy)}," +
                " itemType=$itemType, supportSmoothCorner=$supportSmoothCorner)"
    }

    /**
     * Parcelable requires this CREATOR to rebuild instances and arrays when unmarshalling.
     */
    companion object CREATOR : Parcelable.Creator<IconSurfaceInfo> {
        override fun createFromParcel(parcel: Parcel): IconSurfaceInfo {
            return IconSurfaceInfo(parcel)
        }

        override fun newArray(size: Int): Array<IconSurfaceInfo?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Carries a view's surface, its on-screen rectangle and two package names across process
 * boundaries as a Parcelable. writeToParcel flattens the four nullable fields, and the CREATOR
 * companion rebuilds an instance through the Parcel constructor.
 */
package com.oplus.remoteanim.data

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import android.view.SurfaceControl

data class RemoteAnimationViewInfo(
    val viewSurface: SurfaceControl?,
    val viewLocation: RectF?,
    val launchPackage: String?,
    val fromPackage: String?
) : Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Fields go out as surface, rectangle, then the two strings. A null surface or rectangle
        // is written as a null marker, so reading it back yields null.
        parcel.writeParcelable(viewSurface, flags)
        parcel.writeParcelable(viewLocation, flags)
        parcel.writeString(launchPackage)
        parcel.writeString(fromPackage)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "RemoteAnimationViewInfo(viewSurface=$viewSurface, viewLocation=$viewLocation, " +
                "launchPackage='$launchPackage', fromPackage='$fromPackage')"
    }

    // reading from the parcel must be done in the same order as writing
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(SurfaceControl::class.java.classLoader),
            parcel.readParcelable(RectF::class.java.classLoader),
            parcel.readString(),
            parcel.readString()
    )

    /**
     * The name CREATOR matters because the Android Parcelable contract looks up a static field of
     * that name to unparcel this type.
     */
    companion object CREATOR : Parcelable.Creator<RemoteAnimationViewInfo> {
        override fun createFromParcel(parcel: Parcel): RemoteAnimationViewInfo {
            return RemoteAnimationViewInfo(parcel)
        }

        override fun newArray(size: Int): Array<RemoteAnimationViewInfo?> {
            // Returns an array of the requested size filled with nulls, for the Parcel to
            // populate.
            return arrayOfNulls(size)
        }
    }
}

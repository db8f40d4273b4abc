/*
 * Carries launcher display settings (icon style and radius, a large-screen flag, a pixel-extend
 * flag and two disable lists) across a binder boundary as a Parcelable. Property setters are
 * private, so values are set through the set methods, each of which returns the same instance.
 * writeToParcel and the Parcel constructor must handle fields in the same order, and CREATOR
 * rebuilds the object on the receiving side.
 */
package com.oplus.blocksdk.common

import android.os.Parcel
import android.os.Parcelable

class LauncherConfig() : Parcelable {
    /**
     * Icon style; 2 is the default style.
     */
    var iconStyle = 2
        private set

    var iconRadius = 0.0f
        private set

    var isLargeScreen = false
        private set

    var isRadiusTypeSupportPixelExtend = false
        private set

    var disableList: List<String>? = null
        private set

    var cardDisableList: IntArray? = null
        private set

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value. Parcel.readBoolean needs API 29 or higher.
     */
    constructor(parcel: Parcel) : this() {
        iconStyle = parcel.readInt()
        iconRadius = parcel.readFloat()
        isLargeScreen = parcel.readBoolean()
        isRadiusTypeSupportPixelExtend = parcel.readBoolean()
        // Both calls return null when the writer wrote a null list or array, so either disable
        // list can come back null.
        disableList = parcel.createStringArrayList()
        cardDisableList = parcel.createIntArray()
    }


    fun isDefaultIconStyle(): Boolean {
        return iconStyle == 2
    }

    /**
     * Each set method returns this so calls can chain, e.g.
     * LauncherConfig().setIconStyle(2).setIconRadius(8f).
     */
    fun setCardDisableList(cardDisableList: IntArray?): LauncherConfig {
        this.cardDisableList = cardDisableList
        return this
    }

    fun setDisableList(disableList: List<String>?): LauncherConfig {
        this.disableList = disableList
        return this
    }

    fun setIconRadius(iconRadius: Float): LauncherConfig {
        this.iconRadius = iconRadius
        return this
    }

    fun setIconStyle(iconStyle: Int): LauncherConfig {
        this.iconStyle = iconStyle
        return this
    }

    fun setIsLargeScreen(isLargeScreen: Boolean): LauncherConfig {
        this.isLargeScreen = isLargeScreen
        return this
    }

    fun setRadiusTypeSupportPixelExtend(isSupport: Boolean): LauncherConfig {
        this.isRadiusTypeSupportPixelExtend = isSupport
        return this
    }

    override fun toString(): String {
        // Prints only the sizes of the two lists, so a null list shows as null and the contents
        // are left out.
        return "LauncherConfig(iconStyle=$iconStyle, iconRadius=$iconRadius, isLargeScreen=$isLargeScreen, isRadiusTypeSupportPixelExtend=$isRadiusTypeSupportPixelExtend, disableList:${disableList?.size}, cardDisableList:${cardDisableList?.size})"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(iconStyle)
        dest.writeFloat(iconRadius)
        dest.writeBoolean(isLargeScreen)
        dest.writeBoolean(isRadiusTypeSupportPixelExtend)
        dest.writeStringList(disableList)
        dest.writeIntArray(cardDisableList)
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LauncherConfig> {
        override fun createFromParcel(parcel: Parcel): LauncherConfig {
            return LauncherConfig(parcel)
        }

        override fun newArray(size: Int): Array<LauncherConfig?> {
            return arrayOfNulls(size)
        }
    }
}

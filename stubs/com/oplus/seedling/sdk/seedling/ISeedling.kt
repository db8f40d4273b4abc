// Stands in for one seedling card of the SDK.
package com.oplus.seedling.sdk.seedling

import android.view.View

interface ISeedling {
    val view: View?
    fun onShow()
    fun onHide()
    fun setScreenLocked(locked: Boolean)
    fun setWidgetColor(color: Int)
    fun destroy()
}

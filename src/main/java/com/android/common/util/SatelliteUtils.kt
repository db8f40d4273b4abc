/*
 * Returns a badge drawable for launcher items whose target package is listed in a satellite
 * string-array resource, except for one contacts activity class. Matching is a linear scan over
 * that array, and the badge resource is drawn into a bitmap scaled by the inverse of the launcher
 * UX scalar.
 */
package com.android.common.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher3.R
import com.android.launcher3.model.data.ItemInfo
import com.oplus.basecommon.log.LogUtils

object SatelliteUtils {
    private const val TAG = "SatelliteUtils"

    private const val PHONE_BOOK_CLASS_NAME = "com.android.contacts.PeopleActivityAlias"

    @JvmStatic
    fun isSatelliteApiSupport(): Boolean {
        // Always reports support, with no device or version check.
        return true
    }

    /**
     * satellite badge drawable.
     */
    @Synchronized
    @JvmStatic
    fun satelliteBadgeDrawable(context: Context?, itemInfo: ItemInfo?): Drawable? {
        // A missing context or item is logged at info level and gets no badge.
        if (context == null || itemInfo == null) {
            LogUtils.i(
                TAG,
                "There is invalid data for drawing satellite badges. The content is null or The itemInfo is null."
            )
            return null
        }
        val satelliteArray = context.resources.getStringArray(R.array.satellite_app_array)
        var index = 0
        // The first matching package returns immediately, so duplicate array entries change
        // nothing.
        while (index < satelliteArray.size) {
            if (itemInfo.targetComponent != null
                && satelliteArray[index] == itemInfo.targetComponent?.packageName
                && PHONE_BOOK_CLASS_NAME != itemInfo.targetComponent?.className
            ) {
                // The icon is scaled by the inverse of this value: a scalar of 0.8 gives a factor
                // of 1.25.
                val whiteScale = LauncherIconConfig.getUXScalar(context.resources)
                val bitmap = context.getDrawable(R.drawable.satellite_badge)?.let {
                    IconUtils.createIconBitmap(
                        it, 1 / whiteScale,
                        it.intrinsicWidth, Bitmap.Config.ARGB_8888, context
                    )
                }
                return BitmapDrawable(bitmap)
            }
            index++
        }
        // No package match means the item gets no badge.
        return null
    }
}

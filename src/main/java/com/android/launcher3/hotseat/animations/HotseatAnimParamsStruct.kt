/*
 * Carries the target values for one hotseat spring animation. Every Int defaults to -1 and alpha
 * to 1f, and toString lists all ten fields.
 */
package com.android.launcher3.hotseat.animations

data class HotseatAnimParamsStruct constructor(
   val animX: Int = -1,
   val cellX: Int = -1,
   val screenId: Int = -1,
   val iconSize: Int = -1,
   val alpha: Float = 1f,
   val paddingLeft:Int = -1,
   val height:Int = -1,
   val bottomMargin: Int = -1,
   val width:Int = -1,
   val bottomWidth: Int=-1
) {
    override fun toString(): String {
        return "animX: $animX, cellX: $cellX, screenId: $screenId, iconSize: $iconSize, alpha: $alpha, " +
                "paddingLeft: $paddingLeft, height: $height, width: $width, bottomMargin: $bottomMargin, " +
                "bottomWidth: $bottomWidth"
    }
}

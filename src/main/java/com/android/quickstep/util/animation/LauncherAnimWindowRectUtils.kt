/*
 * Computes the target window rectangle for launcher animations from the device's pixel size. When
 * isCAnimationLevelEnabled is false, the target is a small rect of width/80 by height/90. In the
 * plain case it sits around a fixed screen point; in the launcher-back case it sits at a left,
 * middle or right column, level with the start rect's vertical center. When the flag is true, both
 * methods return the same rect: the screen inset by 1/20 of its size on each side.
 */
package com.android.quickstep.util.animation

import android.graphics.RectF
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.DeviceProfile
import kotlin.jvm.JvmStatic

object LauncherAnimWindowRectUtils {
    private const val FACTOR_WIDTH_FOR_TARGET_RECT = 80.0f
    private const val FACTOR_HEIGHT_FOR_TARGET_RECT = 90.0f
    private const val FACTOR_BASE = 10.0f
    private const val FACTOR_Y_FOR_TARGET_POSITION = 3.3f
    private const val LAUNCHER_BACK_LEFT_PERCENTAGE = 0.125f
    private const val LAUNCHER_BACK_RIGHT_PERCENTAGE = 0.875f
    private const val NUMBER_20 = 20.0f

    /**
     * For a 1600 x 2560 screen with the flag off: width is 20, height about 28.4 and the center
     * about (800, 775.8), giving roughly (790, 761.5, 810, 790.0). With the flag on the result is
     * (80, 128, 1520, 2432).
     */
    @JvmStatic
    fun getOplusWindowTargetRect(dp: DeviceProfile): RectF {
        val screenWidth = dp.config().widthPx
        val screenHeight = dp.config().heightPx
        val width = screenWidth / FACTOR_WIDTH_FOR_TARGET_RECT
        val height = screenHeight / FACTOR_HEIGHT_FOR_TARGET_RECT
        val centerX = screenWidth / 2f
        val centerY = screenHeight / FACTOR_Y_FOR_TARGET_POSITION
        if (!AppFeatureUtils.isCAnimationLevelEnabled) {
            return RectF(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2)
        }
        val startX = screenWidth / NUMBER_20
        val startY = screenHeight / NUMBER_20
        val endX = screenWidth - startX
        val endY = screenHeight - startY
        return RectF(startX, startY, endX, endY)
    }

    /**
     * The target's horizontal center moves to 12.5% or 87.5% of the screen width, depending on
     * which half holds the start rect's center. It stays at mid-screen only when that center lies
     * exactly on the midline. For example, a start center X of 300 on a 1600 px screen gives 200.
     */
    @JvmStatic
    fun getOplusWindowTargetRectLauncherBack(dp: DeviceProfile, startRect: RectF): RectF {
        var leftTopX: Float
        val screenWidth = dp.config().widthPx
        val screenHeight = dp.config().heightPx
        val width = screenWidth / FACTOR_WIDTH_FOR_TARGET_RECT
        val height = screenHeight / FACTOR_HEIGHT_FOR_TARGET_RECT
        val centerX = screenWidth / 2f
        val centerY = startRect.height() / 2 + startRect.top
        if (startRect.width() / 2 + startRect.left < screenWidth / 2f) {
            leftTopX = LAUNCHER_BACK_LEFT_PERCENTAGE * screenWidth
        } else {
            leftTopX = if (startRect.width() / 2 + startRect.left > screenWidth / 2f) {
                LAUNCHER_BACK_RIGHT_PERCENTAGE * screenWidth
            } else {
                centerX
            }
        }
        // This inset rect ignores startRect and the column chosen above.
        if (AppFeatureUtils.isCAnimationLevelEnabled) {
            val startX = screenWidth / NUMBER_20
            val startY = screenHeight / NUMBER_20
            val endX = screenWidth - startX
            val endY = screenHeight - startY
            return RectF(startX, startY, endX, endY)
        }
        return RectF(leftTopX - width / 2, centerY - height / 2, leftTopX + width / 2, centerY + height / 2)
    }
}

/*
 * Reads the launcher's layout x and y from UiConfig once and caches them, and decides whether a
 * tablet should swap them: only when swapping layout on rotation is supported and inLongSize
 * holds, which defaults to ScreenRotationHelper's isVerticalScreen.
 */
package com.android.launcher.rotation

import com.android.common.LauncherApplication
import com.android.launcher.UiConfig
import kotlin.jvm.JvmStatic
import pair.IntPair

object ScreenRotationLayoutHelper {

    private const val TAG = "ScreenRotationLayoutHelper"
    const val ASPECT_RATIO_THRESHOLD = 0.68f
    private var mCurrentLayoutXY = IntPair(0, 0)
    /**
     * 从系统获取xy,此处用本地缓存
     */
    @JvmStatic
    val currentLayoutXY: IntPair<Int, Int>
        get() {
            // The cache counts only when both values are positive, so a zero or negative pair is
            // read again from the settings on every access.
            if (mCurrentLayoutXY.first > 0 && mCurrentLayoutXY.second > 0) return mCurrentLayoutXY
            val context = LauncherApplication.getAppContext()
            val currentLayoutSettings = UiConfig.getCurrentLayoutSettings(context).also {
                // Only the first two entries of the settings array are kept, as x then y.
                mCurrentLayoutXY = IntPair(it[0], it[1])
            }
            return mCurrentLayoutXY
        }
    /**
     * 是否需要交换xy
     */
    @JvmStatic
    fun isNeedExchangeLayoutXYForTablet(inLongSize: Boolean = ScreenRotationHelper.getInstance().isVerticalScreen) = ScreenRotationHelper.isSupportSwitchLayoutWhenRotation() && inLongSize
}

/*
 * Works out the screen and split-screen corner radii in pixels. On every get, the companion
 * singleton holder refreshes the shared roundedCorner from the activity's window insets when that
 * value is unset, when the screen width changed under resolution switching, or on fold devices.
 * The screenRoundCornerRadiusPx getter prefers the system property (the smallest of its
 * comma-separated values), rescales it by current width over stable width when the width changed,
 * falls back to roundedCorner, and clamps the result to zero or more. Calling get(context) first
 * makes roundedCorner current before the radius is read.
 */
package com.oplus.quickstep.utils

import android.app.Activity
import android.app.AppGlobals
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.SystemProperties
import android.text.TextUtils
import android.view.RoundedCorner
import com.android.common.LauncherApplication
import com.android.common.config.AnimDebugLogger
import com.android.common.config.ConfigLogger
import com.android.common.config.FeatureOption
import com.android.common.debug.DebugLogger
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils
import kotlin.math.min

class RoundCornerLoader private constructor(context: Context) {
    fun getScreenRoundCornerRadiusPx(): Int = screenRoundCornerRadiusPx

    @get:JvmName("screenRoundCornerRadiusPxProp")
    var screenRoundCornerRadiusPx: Int = -1
        private set
        get() {
            // On fold devices the cached value is dropped so that each read re-reads the property
            // matching the current fold state.
            if (AppFeatureUtils.isFoldScreen()) {
                field = -1
            }
            if (field <= 0) {
                field = readCornerRadiusFromProperty()
            }
            // Runs on every read but only changes the value when the width differs from the last
            // scaled width. It then re-reads the property and ignores the value passed in.
            field = updateScaleRatioIfNeeded(field)
            if (field <= 0) {
                // Before any get() call roundedCorner is still -1, so this fallback is skipped.
                if (roundedCorner >= 0) {
                    field = roundedCorner
                }
            }
            // A zero result is kept and returned, so the property is read again on the next call.
            if (field < 0) {
                field = 0
                LogUtils.w(TAG, "no rounded corners were obtain")
            }
            return field
        }
    val screenCornerRadiusFraction: Float = 0.0875f

    var defaultScreenRoundCornerRadiusPx: Int = -1

    fun getSplitScreenWindowRoundCornerRadiusPx(): Int = splitScreenWindowRoundCornerRadiusPx

    @get:JvmName("splitScreenWindowRoundCornerRadiusPxProp")
    var splitScreenWindowRoundCornerRadiusPx: Int = -1
        private set

        get() {
            // -1 means unset. Until defaultScreenRoundCornerRadiusPx is assigned, this keeps
            // returning -1. Once copied, later changes to the default are not picked up.
            if (field == -1) {
                field = defaultScreenRoundCornerRadiusPx
            }
            return field
        }
    /**
     * Starts at 0, so the first read with resolution switching supported always rescales.
     */
    private var width = 0

    /**
     * Update the rounded corners on the basis of changing resolution
     * @param cornerRadius Rounded corners
     * @return Updated rounded corners
     */

    private fun updateScaleRatioIfNeeded(cornerRadius: Int): Int {
        var updatedCornerRadius: Int = cornerRadius
        val context = AppGlobals.getInitialApplication()
        val info = DisplayController.INSTANCE.get(
            context
        ).info
        // Without large-display features the shorter side is used, so rotation does not change the
        // width used for scaling.
        val screenWidth: Int = if (ScreenUtils.hasLargeDisplayFeatures()) info.currentSize.x
        else min(info.currentSize.x, info.currentSize.y)
        if (FeatureOption.isSupportResolutionSwitch() && width != screenWidth) {
            width = screenWidth
            val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            val maxWidth = displayManager.stableDisplaySize.x
            // Example: property 118, current width 1080, stable width 1440 gives 118 * 0.75 =
            // 88.5, truncated to 88.
            updatedCornerRadius = (readCornerRadiusFromProperty() * (width.toFloat() /maxWidth)).toInt()
            ConfigLogger.logValue("updatedCornerRadius: ", updatedCornerRadius, "", TAG)
        }
        return updatedCornerRadius
    }


    /**
     * Read the corner radius from property
     */
    fun readCornerRadiusFromProperty(): Int {
        // A folded fold device reads the secondary display's property.
        val roundCornerPropertyStr =
            if (!ScreenUtils.isFoldScreenExpanded() && AppFeatureUtils.isFoldScreen()) SystemProperties.get(
                ROUND_CORNER_PROPERTY_OPLUS_FOLD
            )
            else SystemProperties.get(ROUND_CORNER_PROPERTY_OPLUS)
        if (TextUtils.isEmpty(roundCornerPropertyStr)) {
            LogUtils.d("", TAG, "Radius property is empty")
            return 0
        }
        val splitStrings =
            roundCornerPropertyStr.split(ROUND_CORNER_PROPERTY_SPLITTER).toTypedArray()
        // The smallest entry wins, so "100,96" gives 96. Any entry that is not a plain integer,
        // including one with spaces, makes the method return 0.
        var roundedCorner = Int.MAX_VALUE
        try {
            for (radiusStr in splitStrings) {
                val radius = radiusStr.toInt()
                if (radius < roundedCorner) {
                    roundedCorner = radius
                }
            }
        } catch (e: Throwable) {
            DebugLogger.log("getRoundCornerRadius e: ", e.message, "", TAG)
            return 0
        }
        ConfigLogger.logValue("Radius property is ", roundedCorner, "", TAG)
        return roundedCorner
    }

    override fun toString(): String {
        // Reading screenRoundCornerRadiusPx here runs its getter, which may re-read properties and
        // change cached state.
        return StringBuilder().append("radius=").append(screenRoundCornerRadiusPx)
            .append(", fraction=").append(screenCornerRadiusFraction)
            .append(", roundedCorner=").append(INSTANCE.roundedCorner).toString()
    }

    companion object INSTANCE :
        SingletonHolderWithParam<RoundCornerLoader, Context>({ context -> RoundCornerLoader(context) }) {
        private const val INVALID_ROUNDED_CORNER = -1

        private const val ROUND_CORNER_PROPERTY_OPLUS = "ro.oplus.display.rc.size"
        private const val ROUND_CORNER_PROPERTY_OPLUS_FOLD = "ro.oplus.display.secondary.rc.size"
        private const val ROUND_CORNER_PROPERTY_SPLITTER = ","

        private const val TAG = "RoundCornerLoader"

        var roundedCorner: Int = INVALID_ROUNDED_CORNER

        // Set once, when the companion is first initialized.
        private var sScreenWidth: Int = DisplayController.INSTANCE.get(
            LauncherApplication.getAppContext()
        ).info.currentSize.x

        var currentRoundedCorner: Int = INVALID_ROUNDED_CORNER

        override fun get(arg: Context): RoundCornerLoader {
            val screenWidth = DisplayController.INSTANCE.get(arg).info.currentSize.x
            // Refreshes when the radius is still unknown, when resolution switching changed the
            // width, or always on fold devices.
            if (roundedCorner <= 0
                || FeatureOption.isSupportResolutionSwitch() && sScreenWidth != screenWidth
                || AppFeatureUtils.isFoldScreen()
            ) {
                sScreenWidth = screenWidth
                // Only an Activity whose decor view is attached yields insets. Any other context
                // gives 0.
                roundedCorner =
                    (arg as? Activity)?.window?.peekDecorView()?.rootWindowInsets?.getRoundedCorner(
                        RoundedCorner.POSITION_TOP_RIGHT
                    )?.radius ?: 0
                if (roundedCorner <= 0) {
                    roundedCorner = 0
                }
                // Logs only when the value actually changes, which avoids repeating the log on
                // fold devices where this block runs on every call.
                if (currentRoundedCorner != roundedCorner) {
                    currentRoundedCorner = roundedCorner
                    LogUtils.d(
                        TAG,
                        AnimDebugLogger.buildMessage(
                            "roundedCorner=",
                            "\uff0c window!=null:",
                            " , arg = ",
                            roundedCorner,
                            (arg as? Activity)?.window != null
                        ).append(arg).toString()
                    )
                }
            }
            return super.get(arg)
        }
    }

}

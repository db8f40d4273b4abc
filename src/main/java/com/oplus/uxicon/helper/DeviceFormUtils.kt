package com.oplus.uxicon.helper

import android.content.Context
import android.provider.Settings
import com.oplus.content.OplusFeatureConfigManager

/**
 * Util of device form
 * Usage: To get current state of device, like folder state
 */
object DeviceFormUtils {
    /** oplus_system_folding_mode, open state */
    const val SYSTEM_FOLDING_MODE_OPEN = 1

    /** oplus_system_folding_mode, close state */
    const val SYSTEM_FOLDING_MODE_CLOSE = 0

    /** oplus_system_folding_mode, keys of db */
    private const val SYSTEM_FOLDING_MODE_KEYS = "oplus_system_folding_mode"

    /** Feature table of fold */
    private const val FEATURE_FOLD = "oplus.hardware.type.fold"

    /** Feature table of fold, remap display */
    private const val FEATURE_FOLD_REMAP_DISPLAY_DISABLED = "oplus.software.fold_remap_display_disabled"

    /** Feature table for pad */
    private const val FEATURE_TABLET = "oplus.hardware.type.tablet"

    /** True if device is pad. The feature name like @see [FEATURE_TABLET] */
    @JvmStatic
    val mIsPad = OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_TABLET)

    /** True if device is fold. It will filter flip screen */
    @JvmStatic
    val mIsFold = OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_FOLD)
            && !OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_FOLD_REMAP_DISPLAY_DISABLED)

    /** True if device is flip. */
    @JvmStatic
    val mIsFlip = OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_FOLD)
            && OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_FOLD_REMAP_DISPLAY_DISABLED)

    /**
     * To get the state of fold screen.
     *
     * @return The constant definition of folding screen state [SYSTEM_FOLDING_MODE_OPEN]
     *         or [SYSTEM_FOLDING_MODE_CLOSE]
     */
    @JvmStatic
    fun getFoldState(context: Context): Int {
        // Flip devices throw here too, because mIsFold excludes devices with the
        // remap-display-disabled feature, so mIsFold and mIsFlip are never both true. The feature
        // flags are read once, when this object is first used.
        if (!mIsFold) throw UnsupportedOperationException("this device is not fold screen")

        // When the setting has never been written, the screen is reported as closed.
        return Settings.Global.getInt(context.contentResolver,
                                      SYSTEM_FOLDING_MODE_KEYS, SYSTEM_FOLDING_MODE_CLOSE)
    }
}

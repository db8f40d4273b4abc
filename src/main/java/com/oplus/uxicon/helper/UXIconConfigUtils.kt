/*
 * Holds process-wide icon corner and size settings, filled once when the object is first used. The
 * init block picks size bounds from integer resources by device form, then lets a feature JSON
 * string override any single value. Setters are private, so after init the values stay fixed for
 * the process. supportUxIcon works apart from these: it asks the activity manager for the current
 * configuration on every call and reads a theme flag from it.
 */
package com.oplus.uxicon.helper

import android.content.res.OplusBaseConfiguration
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.wrapper.app.ActivityThread
import org.json.JSONObject

object UXIconConfigUtils {
    private const val TAG = "UXIconConfigUtils"
    private const val FEATURE_KEY = "com.oplus.icons.icon_config"

    /**
     * Corner values keep these defaults unless a matching JSON key replaces them; resources never
     * set them.
     */
    @JvmStatic
    var mCornerSmoothWeight = 0.99f
        private set
    @JvmStatic
    var mDefaultCorner = 25
        private set
    @JvmStatic
    var mMinCornerSize = 25
        private set
    @JvmStatic
    var mMaxCornerSize = 75
        private set

    /**
     * Sizes are in hundredths of a dp, so 5600 is 56 dp; init replaces these three from resources
     * on every device form.
     */
    @JvmStatic
    var mDefaultIconSize = IconDimens(5600)
        private set
    @JvmStatic
    var mMinIconSize = IconDimens(4800)
        private set
    @JvmStatic
    var mMaxIconSize = IconDimens(6000)
        private set

    /**
     * Third-theme sizes have no resource values; only JSON keys change them.
     */
    @JvmStatic
    var mThirdThemeDefaultIconSize = IconDimens(5600)
        private set
    @JvmStatic
    var mThirdThemeMinIconSize = IconDimens(4000)
        private set
    @JvmStatic
    var mThirdThemeMaxIconSize = IconDimens(6600)
        private set

    /**
     * True if the system support ux icon.
     *
     */
    @JvmStatic
    fun supportUxIcon(): Boolean {

        try {
            val oplusBaseConfiguration =
                ActivityManagerNative.getConfiguration() as
                        OplusBaseConfiguration
            // Returns true only when bit 0x10 of the theme-changed flags is clear.
            return (oplusBaseConfiguration.oplusExtraConfiguration
                .mThemeChangedFlags and 0x10L) == 0L
        } catch (ignore: Throwable) {
            // Any failure, including a configuration that is not an OplusBaseConfiguration, falls
            // back to true.
            return true
        }

    }

    /**
     * Runs after the property initializers above because it follows them in the body, so its
     * assignments win; placed above them, they would be reset.
     */
    init {
        val context = ActivityThread.currentApplication()
        // Pad is checked first, so a device reporting both pad and fold gets the pad sizes.
        if (DeviceFormUtils.mIsPad) {
            mDefaultIconSize = IconDimens(context.resources.getInteger(R.integer.pad_ux_icon_size_default))
            mMinIconSize = IconDimens(context.resources.getInteger(R.integer.pad_ux_icon_size_min))
            mMaxIconSize = IconDimens(context.resources.getInteger(R.integer.pad_ux_icon_size_max))
        } else if (DeviceFormUtils.mIsFold) {
            mDefaultIconSize = IconDimens(context.resources.getInteger(R.integer.fold_ux_icon_size_default))
            mMinIconSize = IconDimens(context.resources.getInteger(R.integer.fold_ux_icon_size_min))
            mMaxIconSize = IconDimens(context.resources.getInteger(R.integer.fold_ux_icon_size_max))
        } else {
            mDefaultIconSize = IconDimens(context.resources.getInteger(R.integer.ux_icon_size_default))
            mMinIconSize = IconDimens(context.resources.getInteger(R.integer.ux_icon_size_min))
            mMaxIconSize = IconDimens(context.resources.getInteger(R.integer.ux_icon_size_max))
        }

        // A null string skips JSON entirely, leaving resource sizes and built-in corner values.
        val featureJson = AppFeatureProviderUtils.getString(context.contentResolver, FEATURE_KEY, null)
        if (featureJson != null) {
            try {
                val jsonObject = JSONObject(featureJson)
                // Each key has its own try, so a missing or mistyped key leaves only that value
                // unchanged while later keys still apply.
                try {
                    mCornerSmoothWeight = jsonObject.getDouble("smooth_weight").toFloat()
                } catch (ignore: Throwable) {
                }
                try {
                    mDefaultCorner = jsonObject.getInt("smooth_corner")
                } catch (ignore: Throwable) {
                }
                try {
                    mMinCornerSize = jsonObject.getInt("min_corner")
                } catch (ignore: Throwable) {
                }
                try {
                    mMaxCornerSize = jsonObject.getInt("max_corner")
                } catch (ignore: Throwable) {
                }

                // JSON overrides the resource size chosen above, so default_icon_size 5800 means
                // 58 dp on any device form.
                try {
                    mDefaultIconSize = IconDimens(jsonObject.getInt("default_icon_size"))
                } catch (ignore: Throwable) {
                }
                try {
                    mMinIconSize = IconDimens(jsonObject.getInt("min_icon_size"))
                } catch (ignore: Throwable) {
                }
                try {
                    mMaxIconSize = IconDimens(jsonObject.getInt("max_icon_size"))
                } catch (ignore: Throwable) {
                }
                try {
                    mThirdThemeDefaultIconSize =
                        IconDimens(jsonObject.getInt("third_theme_default_icon_size"))
                } catch (ignore: Throwable) {
                }
                try {
                    mThirdThemeMinIconSize =
                        IconDimens(jsonObject.getInt("third_theme_min_icon_size"))
                } catch (ignore: Throwable) {
                }
                try {
                    mThirdThemeMaxIconSize =
                        IconDimens(jsonObject.getInt("third_theme_max_icon_size"))
                } catch (ignore: Throwable) {
                }
            } catch (ignore: Throwable) {
            }
        }
    }
}

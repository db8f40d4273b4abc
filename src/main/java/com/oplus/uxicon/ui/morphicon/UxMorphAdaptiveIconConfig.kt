/*
 * Extends the shared adaptive icon config with morph values: foreground sizes, a mask path
 * provider and the icon format. The nested Builder fills one instance through chained setters and
 * returns that same instance from create().
 */
package com.oplus.uxicon.ui.morphicon

import android.graphics.Path
import android.util.SizeF

import com.oplus.uxicon.ui.ui.UxCustomAdaptiveIconConfig
import com.oplus.uxicon.ui.util.UxScreenUtil

import java.util.function.Function

/**
 * UxIcon 中的配置类，基于外部的 UxCustomAdaptiveIconConfig
 */
class UxMorphAdaptiveIconConfig : UxCustomAdaptiveIconConfig() {

    var fgSizeCurrent: Int? = null
    var fgSizeMin: Int? = null
    var fgSizeMax: Int? = null

    var maskPathProvider: Function<SizeF, Path>? = null

    var iconFormat: IconFormat? = null

    override fun setCustomIconSize(iconSize: Int) {
        mCustomIconSize = iconSize
    }

    fun setForegroundSize(current: Int?, min: Int?, max: Int?) {
        fgSizeCurrent = current
        fgSizeMin = min
        fgSizeMax = max

        // The foreground scale is current over max; for example, 60 of 80 gives 0.75. A missing or
        // non-positive current or max falls back to 1.0, and min is stored but never enters the
        // scale.
        if (fgSizeCurrent == null || fgSizeMax == null ||
            fgSizeMax!! <= 0 || fgSizeCurrent!! <= 0
        ) {
            mForegroundScalePercent = 1.0f
        } else {
            mForegroundScalePercent = fgSizeCurrent!! * 1.0f / fgSizeMax!!
        }
    }

    class Builder {
        private var mConfig: UxMorphAdaptiveIconConfig

        /**
         * Screen info is initialized before the config object is constructed, once for each
         * Builder.
         */
        init {
            // 初始化 UxScreenUtil 类成员
            UxScreenUtil.initUxScreenInfoFromBuilder(false)

            mConfig = UxMorphAdaptiveIconConfig()
        }

        /**
         * Returns the builder's single instance, so setter calls made later still change a config
         * that was already handed out.
         */
        fun create(): UxMorphAdaptiveIconConfig {
            return mConfig
        }

        fun setForegroundSize(current: Int?, min: Int?, max: Int?): Builder {
            mConfig.setForegroundSize(current, min, max)
            return this
        }

        fun setIconFormat(iconFormat: IconFormat): Builder {
            mConfig.iconFormat = iconFormat
            return this
        }

        fun setIsAdaptiveIconDrawable(isAdaptiveIconDrawable: Boolean): Builder {
            mConfig.mIsAdaptiveIconDrawable = isAdaptiveIconDrawable
            return this
        }

        fun setIsPlatformDrawable(isPlatformDrawable: Boolean): Builder {
            mConfig.mIsPlatformDrawable = isPlatformDrawable
            return this
        }

        fun setMaskPathProvider(maskPathProvider: Function<SizeF, Path>?): Builder {
            mConfig.maskPathProvider = maskPathProvider
            return this
        }
    }
}

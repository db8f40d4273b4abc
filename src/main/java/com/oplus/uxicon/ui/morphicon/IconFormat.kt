/*
 * Holds the settings for one icon: its size, grid span, scale type, shape inputs, the
 * remote-update flag and the download timeout. Instances come only from the nested Builder, whose
 * setters write straight into a single object that build() returns, so setters can be called in
 * any order and unset fields keep their defaults. The runtime holder keeps mutable state apart
 * from the configured options. Companion helpers turn either a span pair or a bounds rectangle
 * into the same SPAN_* codes.
 */
package com.oplus.uxicon.ui.morphicon

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.Rect
import android.util.SizeF
import java.util.function.Function

class IconFormat private constructor() {
    var requestUpdateFromRemote: Boolean = DEFAULT_REQUIRE_DOWNLOAD

    var iconFuncType: Int = 0
    var iconWidth = 0
    var iconHeight = 0
    var scaleType: Int = 0
    var foregroundCenterInside: Boolean = false
    /**
     * Both spans start at 1, a pair that getSpanMode does not map to any span shape.
     */
    var spanX = 1
    var spanY = 1
    var pkgName: String = ""
    var isThemedMonoIcon: Boolean = false

    var iconDownloadTimeout: Long = DEFAULT_ICON_DOWNLOAD_TIMEOUT
    /**
     * Stays null unless the builder sets it, which lets code tell an unset radius or weight apart
     * from a zero value.
     */
    var roundRectRadius: Float? = null
    var smoothWeight: Float? = null
    /**
     * The Builder has no setter for maskPathProvider or context, so these can only be set by
     * assigning the property on a built instance.
     */
    var maskPathProvider: Function<SizeF, Path>? = null
    var clipOutlineProvider: IMorphIconClipOutlineProvider? = null
    var context: Context? = null
    var backupFgBitmap: Bitmap? = null
    /**
     * The reference is fixed, but every field of Runtime is a var, so the state is changed in
     * place. Because it is a data class, toString prints all five fields.
     */
    val runtime: Runtime = Runtime(false, null, null, false, null)

    data class Runtime(
        var isThirdThemeIcon: Boolean,
        var drawingRect: Rect?,
        var maskPath: Path?,
        var iconDownloading: Boolean,
        var overrideIconPackName: String?,
    )

    class Builder {
        private val iconFormat: IconFormat = IconFormat()

        fun setIconFuncType(iconFuncType: Int): Builder {
            iconFormat.iconFuncType = iconFuncType
            return this
        }

        fun requestUpdateFromRemote(requestUpdate: Boolean): Builder {
            iconFormat.requestUpdateFromRemote = requestUpdate
            return this
        }

        fun setPkgName(pkgName: String): Builder {
            iconFormat.pkgName = pkgName
            return this
        }

        fun setBackupFgBitmap(bitmap: Bitmap?): Builder {
            iconFormat.backupFgBitmap = bitmap
            return this
        }

        fun spanX(spanX: Int): Builder {
            iconFormat.spanX = spanX
            return this
        }

        fun spanY(spanY: Int): Builder {
            iconFormat.spanY = spanY
            return this
        }

        fun isThemedMonoIcon(support: Boolean): Builder {
            iconFormat.isThemedMonoIcon = support
            return this
        }

        fun scaleType(type: Int): Builder {
            iconFormat.scaleType = type
            return this
        }

        fun foregroundCenterInside(center: Boolean): Builder {
            iconFormat.foregroundCenterInside = center
            return this
        }

        fun iconDownloadTimeout(timeout: Long): Builder {
            iconFormat.iconDownloadTimeout = timeout
            return this
        }

        fun iconWidth(iconWidth: Int): Builder {
            iconFormat.iconWidth = iconWidth
            return this
        }

        fun iconHeight(iconHeight: Int): Builder {
            iconFormat.iconHeight = iconHeight
            return this
        }

        fun clipOutlineProvider(clipOutlineProvider: IMorphIconClipOutlineProvider?): Builder {
            iconFormat.clipOutlineProvider = clipOutlineProvider
            return this
        }

        fun roundRectRadius(roundRectRadius: Float?): Builder {
            iconFormat.roundRectRadius = roundRectRadius
            return this
        }

        fun smoothWeight(smoothWeight: Float?): Builder {
            iconFormat.smoothWeight = smoothWeight
            return this
        }

        // Returns the same instance the builder has been filling, not a copy, so setters called
        // afterwards still change it and repeated build() calls return one object.
        fun build(): IconFormat {
            return iconFormat
        }
    }

    /**
     * Prints isThemedMonoIcon under the label isThemedIcon and reports only whether an outline
     * provider is present.
     */
    override fun toString(): String {
        return "IconFormat(spanX=$spanX, spanY=$spanY, isThemedIcon=$isThemedMonoIcon, " +
                "scaleType=$scaleType, foregroundCenterInside:$foregroundCenterInside," +
                " hasOutline:${clipOutlineProvider != null}," +
                " iconDownloadTimeout:$iconDownloadTimeout," +
                " roundRectRadius:$roundRectRadius," +
                " smoothWeight:$smoothWeight, iconFuncType:$iconFuncType," +
                " pkgName:$pkgName, iconWidth:$iconWidth, iconHeight:$iconHeight," +
                " runtime:$runtime)"
    }


    companion object {
        const val SCALE_TYPE_FILL_SHORT_EDGE = 0x0
        const val SCALE_TYPE_CENTER_INSIDE = 0x1

        const val DEFAULT_ICON_DOWNLOAD_TIMEOUT = 3000L

        private const val DEFAULT_REQUIRE_DOWNLOAD = true

        const val SPAN_1X2 = 0
        const val SPAN_2X1 = 1
        const val SPAN_2X2 = 2
        const val SPAN_ERROR = -1

        private const val BOUNDS_THRESHOLD_2X1 = 1.5f // 2x1
        /**
         * Close to 2/3, the reciprocal of the 2x1 threshold, so wide and tall shapes are judged
         * symmetrically.
         */
        private const val BOUNDS_THRESHOLD_1X2 = 0.666667f // 1x2

        fun findMatchedSpanMode(bounds: Rect): Int {
            val boundsWidth = bounds.width()
            val boundsHeight = bounds.height()
            // Returns before the division so an empty rectangle is not classed from an Infinity or
            // NaN ratio.
            if (boundsWidth == 0 || boundsHeight == 0) {
                return SPAN_ERROR
            }

            val factor = boundsWidth.toFloat() / boundsHeight
            // The ratio width/height picks the mode: for example, 200x100 gives 2.0 and SPAN_2X1,
            // 100x200 gives 0.5 and SPAN_1X2, and 120x100 gives 1.2 and SPAN_2X2.
            return when {
                factor >= BOUNDS_THRESHOLD_2X1 -> SPAN_2X1
                factor <= BOUNDS_THRESHOLD_1X2 -> SPAN_1X2
                else -> SPAN_2X2
            }
        }

        fun getSpanMode(iconFormat: IconFormat): Int {
            // Only the exact pairs 1x2, 2x1 and 2x2 match. Any other pair, including the default
            // 1x1, gives SPAN_ERROR.
            return when {
                iconFormat.spanX == 1 && iconFormat.spanY == 2 -> {
                    SPAN_1X2
                }

                iconFormat.spanX == 2 && iconFormat.spanY == 1 -> {
                    SPAN_2X1
                }

                iconFormat.spanX == 2 && iconFormat.spanY == 2 -> {
                    SPAN_2X2
                }

                else -> {
                    SPAN_ERROR
                }
            }
        }

        const val FEATURE_USE_OPLUS_MORPH_MONO = true
    }
}

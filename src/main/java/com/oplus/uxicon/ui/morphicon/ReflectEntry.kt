/*
 * Builds an IconFormat from plain parameters, loads the morph icon through UxIconLoaderHelper, and
 * copies the runtime values left on that format into an optional map for the caller.
 */
package com.oplus.uxicon.ui.morphicon

import android.content.ComponentName
import android.content.Context
import android.graphics.drawable.Drawable

import com.oplus.uxicon.helper.IconConfig
import com.oplus.uxicon.ui.util.UxIconLoaderHelper
import com.oplus.uxicon.ui.util.UxLogger

import java.util.concurrent.TimeoutException

import kotlin.jvm.JvmStatic

object ReflectEntry {

    private const val LOG_TAG = "MorphIcon_ReflectEntry"

    /**
     * Loading is not wrapped, so a TimeoutException reaches the caller and outExtras is left
     * untouched. A null width or height becomes 0 in the format.
     */
    @Throws(TimeoutException::class)
    @JvmStatic
    fun createMorphIcon(
        context: Context,
        cn: ComponentName,
        spanX: Int,
        spanY: Int,
        iconConfig: IconConfig,
        isThemedMonoIcon: Boolean,
        requestUpdateFromRemote: Boolean,
        iconDownloadTimeout: Long,
        roundRectRadius: Float?,
        smoothWeight: Float?,
        iconWidth: Int?,
        iconheight: Int?,
        outExtras: HashMap<String, Any?>?
    ): Drawable? {
        UxLogger.d(LOG_TAG, "createMorphIcon from reflect. cn:$cn, span[$spanX x $spanY], isThemedMonoIcon:$isThemedMonoIcon, iconDownloadTimeout:$iconDownloadTimeout, requestUpdateFromRemote:$requestUpdateFromRemote")
        val iconFormat = IconFormat.Builder()
            .spanX(spanX)
            .spanY(spanY)
            .isThemedMonoIcon(isThemedMonoIcon)
            .iconDownloadTimeout(iconDownloadTimeout)
            .requestUpdateFromRemote(requestUpdateFromRemote)
            .roundRectRadius(roundRectRadius)
            .smoothWeight(smoothWeight)
            .iconWidth(iconWidth ?: 0)
            .iconHeight(iconheight ?: 0)
            .build()

        val drawable = UxIconLoaderHelper.loadMorphUxIcon(context, cn, iconConfig, iconFormat)

        // These runtime fields are read only after loading returns, and the keys are fixed strings
        // the caller must match. A null map skips all three puts.
        outExtras?.put("runtime_mask_path", iconFormat.runtime.maskPath)
        outExtras?.put("runtime_drawing_rect", iconFormat.runtime.drawingRect)
        outExtras?.put("runtime_icon_downloading", iconFormat.runtime.iconDownloading)
        return drawable
    }
}

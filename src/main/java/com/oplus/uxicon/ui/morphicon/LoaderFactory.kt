/*
 * Contract for one icon source: each implementation reports a name and builds a component's
 * drawable for a format and config, returning null when it has nothing to offer.
 */
package com.oplus.uxicon.ui.morphicon

import android.content.ComponentName
import android.content.Context
import android.graphics.drawable.Drawable
import com.oplus.uxicon.helper.IconConfig
import com.oplus.uxicon.ui.util.UxIconLoaderUtil
import java.util.concurrent.TimeoutException

/**
 * Builds the icon drawable of a component from one icon source.
 */
interface LoaderFactory {
    companion object {
        const val  UNDER_LINE = "_"
    }

    fun getName(): String

    /**
     * Implementations may throw TimeoutException, which callers must handle.
     */
    @Throws(TimeoutException::class)
    fun assembleDrawable(context: Context, cn: ComponentName, iconFormat: IconFormat, iconConfig: IconConfig,
                         uxIconLoaderUtil: UxIconLoaderUtil): Drawable?
}

package com.oplus.posteffect.path

import android.graphics.Path
import com.oplus.graphics.OplusPath
import com.oplus.posteffect.drawable.BaseDrawable

/**
 * Used to provide blur drawable path data.
 */
fun interface BlurDrawablePathProvider {
    /**
     * Appends the drawable's outline to the given path objects, sized from the drawable bounds
     * with the origin at zero.
     */
    fun getPath(drawable: BaseDrawable, path: Path, oplusPath: OplusPath)
}

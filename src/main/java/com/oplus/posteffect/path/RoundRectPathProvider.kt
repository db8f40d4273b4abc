/*
 * Builds a plain rounded-rectangle path over the drawable's bounds from the inherited cornerRadii.
 * Callers change radii through setRadius, which invalidates the drawable's path only when a value
 * actually changed.
 */
package com.oplus.posteffect.path

import android.graphics.Path
import com.oplus.graphics.OplusPath
import com.oplus.posteffect.drawable.BaseDrawable

internal class RoundRectPathProvider : BaseRoundRectPathProvider {

    constructor(radiusX: Float, radiusY: Float) : super(radiusX, radiusY)

    constructor(radii: FloatArray) : super(radii)

    /**
     * The rect starts at 0,0 with the bounds' width and height, so the path is in local
     * coordinates whatever the bounds' left and top are; oplusPath is not written.
     */
    override fun getPath(drawable: BaseDrawable, path: Path, oplusPath: OplusPath) {
        val bounds = drawable.bounds
        path.addRoundRect(
            0f, 0f,
            bounds.width().toFloat(), bounds.height().toFloat(),
            cornerRadii,
            Path.Direction.CW
        )
    }

    /**
     * With the same radii as before, setCornerRadii returns false and no invalidation happens.
     */
    fun setRadius(blurDrawable: BaseDrawable, radiusX: Float, radiusY: Float) {
        if (setCornerRadii(radiusX, radiusY)) {
            blurDrawable.invalidatePath()
        }
    }

    fun setRadius(blurDrawable: BaseDrawable, radii: FloatArray) {
        if (setCornerRadii(radii)) {
            blurDrawable.invalidatePath()
        }
    }
}

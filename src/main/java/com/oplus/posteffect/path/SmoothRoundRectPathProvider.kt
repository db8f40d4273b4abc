/*
 * Builds a smoothed rounded rectangle through OplusPath.addSmoothRoundRect from the inherited
 * cornerRadii plus weight. Each constructor sets weight after the base constructor has filled the
 * radii. setRadius updates radii and weight together and calls invalidatePath at most once if
 * either changed.
 */
package com.oplus.posteffect.path

import android.graphics.Path
import android.graphics.RectF
import com.oplus.graphics.OplusPath
import com.oplus.posteffect.drawable.BaseDrawable

internal class SmoothRoundRectPathProvider : BaseRoundRectPathProvider {
    /**
     * Reused by every getPath call, so building the path creates no new RectF each time.
     */
    private val tmpRoundRectF = RectF()

    constructor(radiusX: Float, radiusY: Float, weight: Float)
            : super(radiusX, radiusY) {
        this.weight = weight
    }

    constructor(radii: FloatArray, weight: Float) : super(radii) {
        this.weight = weight
    }

    /**
     * Unlike RoundRectPathProvider, the shape goes into oplusPath, and the plain path argument is
     * left unwritten.
     */
    override fun getPath(drawable: BaseDrawable, path: Path, oplusPath: OplusPath) {
        val bounds = drawable.bounds
        tmpRoundRectF.set(0f, 0f, bounds.width().toFloat(), bounds.height().toFloat())

        oplusPath.addSmoothRoundRect(
            tmpRoundRectF,
            cornerRadii,
            Path.Direction.CW,
            weight
        )
    }

    /**
     * setCornerRadii runs before the weight check, so new radii are stored either way. For
     * example, unchanged radii with weight going from 1.0 to 0.6 still invalidate once.
     */
    fun setRadius(blurDrawable: BaseDrawable, radiusX: Float, radiusY: Float, weight: Float) {
        var needInvalidate = setCornerRadii(radiusX, radiusY)
        if (weight != this.weight) {
            this.weight = weight
            needInvalidate = true
        }
        if (needInvalidate) {
            blurDrawable.invalidatePath()
        }
    }

    fun setRadius(blurDrawable: BaseDrawable, radii: FloatArray, weight: Float) {
        var needInvalidate = setCornerRadii(radii)
        if (weight != this.weight) {
            this.weight = weight
            needInvalidate = true
        }
        if (needInvalidate) {
            blurDrawable.invalidatePath()
        }
    }
}

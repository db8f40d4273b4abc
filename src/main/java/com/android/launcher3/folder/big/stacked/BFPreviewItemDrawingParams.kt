/*
 * Adds a stacked width, height and real size to preview drawing params, along with a thread-safe
 * list of per-item params that the stacked drawable iterates when drawing.
 */
package com.android.launcher3.folder.big.stacked

import com.android.launcher3.folder.PreviewItemDrawingParams
import java.util.concurrent.CopyOnWriteArrayList

class BFPreviewItemDrawingParams(
  index: Int,
  transX: Float,
  transY: Float,
  scale: Float,
) : PreviewItemDrawingParams(index, transX, transY, scale) {
  private val mCurrentStackedParams = CopyOnWriteArrayList<PreviewItemDrawingParams>()

  var mStackedWidth: Int = 0

  var mStackedHeight: Int = 0

  var mStackedRealSize: Float = 0f

  var currentStackedParams: List<PreviewItemDrawingParams>
    get() = mCurrentStackedParams
    set(currentStackedParams) {
      // The setter copies into the existing list rather than replacing it, so anyone holding the
      // getter's list sees the new contents.
      mCurrentStackedParams.clear()
      mCurrentStackedParams.addAll(currentStackedParams)
    }
}

/*
 * Walks a view tree depth first and either destroys each ShimmerImageView leaf or invalidates it
 * so it redraws at the current sweep position. Nested ViewGroups are descended into rather than
 * handled themselves.
 */
package com.android.launcher3.pullup.shimmer

import android.view.ViewGroup
import com.oplus.basecommon.log.LogUtils

object ShimmerManager {
    private const val TAG = "ShimmerManager"

    fun destroy(parent: ViewGroup) {
        (0 until parent.childCount).map { parent.getChildAt(it) }.forEach {
            if (it is ViewGroup) {
                destroy(it)
            } else if (it !is ShimmerImageView) {
                LogUtils.w(TAG, "child view is not ShimmerImageView")
            } else {
                it.destroy()
            }
        }
    }

    fun invalidateChild(parent: ViewGroup) {
        (0 until parent.childCount).map { parent.getChildAt(it) }.forEach {
            if (it is ViewGroup) {
                invalidateChild(it)
            } else if (it is ShimmerImageView) {
                it.invalidate()
            }
        }
    }
}

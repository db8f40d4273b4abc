/*
 * Finds views that still have a pending layout request while their parent has none, forces them
 * and their ancestors to lay out again, and then requests layout on the launcher window's decor
 * view. checkAndFixLeaks posts to the decor view and then waits for the next frame before
 * scanning. findAndFixRecursively walks the tree depth-first and passes each child's result up to
 * its parent.
 */
package com.android.launcher.layout

import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import com.android.common.util.DebugLogUtils
import com.android.launcher3.RecentContainerView
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.stack.utils.CommonUtils
import com.oplus.basecommon.log.LogUtils

object LayoutLeakDetector {

    private val TAG = "LayoutLeakDetector"

    @JvmStatic
    fun checkAndFixLeaks() {
        val launcher = CommonUtils.getLauncher()
        // Nothing happens when there is no launcher, window or decor view.
        launcher?.window?.decorView?.let { decorView ->
            decorView.post {
                Choreographer.getInstance().postFrameCallback {
                    // Layout is requested on the root only when some view in the tree was flagged.
                    if (findAndFixRecursively(decorView)) {
                        LogUtils.toFile(TAG, "checkAndFixLeaks, leaks have been found, now fix it!", true)
                        decorView.requestLayout()
                    }
                }
            }
        }
    }

    private fun findAndFixRecursively(view: View): Boolean {
        // A view that requests layout while its parent does not is treated as leaked
        var needFix = view.isLayoutRequested && (view.parent as? View)?.isLayoutRequested == false

        if (LogUtils.isLoggableInfo() && needFix) {
            DebugLogUtils.logView(view, "findAndFixRecursively, this view is leak: ", TAG)
        }

        // The children of these two container types are not scanned, so only the container's own
        // state counts.
        if (view is ShortcutAndWidgetContainer || view is RecentContainerView) {
            if (needFix) {
                view.forceLayout()
            }
            return needFix
        }

        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val fix = findAndFixRecursively(view.getChildAt(i))
                // Child results are OR-ed, so a flagged grandchild also marks its parent and every
                // ancestor above it.
                needFix = needFix || fix
            }
        }

        // forceLayout marks the view so the next layout pass lays it out again instead of skipping
        // it.
        if (needFix) {
            view.forceLayout()
        }

        return needFix
    }
}

/*
 * Shared test for whether a touch event hits a launcher icon that counts as a monitored click.
 * isEffectiveIconClicks finds the icon under the touch by scanning the container's children on the
 * main executor while the calling thread blocks on a future. It then applies the package
 * blacklist, the up-event check and the click-enable check. Subclasses choose the container for
 * each launcher state.
 */
package com.android.launcher.monitor.event.click.state

import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.android.common.debug.DebugLog2
import com.android.launcher3.BubbleTextView
import com.android.launcher3.Launcher
import com.android.launcher3.touch.OplusItemClickHandler
import com.android.launcher3.views.FloatingIconView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import java.util.concurrent.CompletableFuture

internal abstract class BaseIconClickHandler : LauncherStateHandler {

    /**
     * The tag carries the concrete subclass name, e.g. EventMonitor::NormalStateHandler.
     */
    private val logTag = "EventMonitor::" + this::class.java.simpleName

    private fun getClickIcon(
        container: ViewGroup, x: Float, y: Float, launcher: Launcher,
    ): BubbleTextView? {
        // The main-thread task completes this future exactly once, with null when no child icon
        // contains the point.
        val result = CompletableFuture<BubbleTextView?>()
        // Views must be inspected on the main thread; the caller waits for the result
        Executors.MAIN_EXECUTOR.execute {
            var clickedIcon: BubbleTextView? = null
            val childCount = container.childCount
            // Children are checked in index order, and the first icon whose bounds contain the
            // point wins; children that are not BubbleTextView are skipped.
            for (index in 0 until childCount) {
                val icon = container.getChildAt(index) as? BubbleTextView
                if (icon != null && getViewRect(icon, launcher).contains(x.toInt(), y.toInt())) {
                    clickedIcon = icon
                    break
                }
            }
            result.complete(clickedIcon)
        }
        return try {
            result.get()
        } catch (throwable: Throwable) {
            DebugLog2.logError("getClickIcon has exception: ", logTag, throwable)
            null
        }
    }

    /**
     * Float bounds are rounded into this Rect, while the touch point is truncated, so x = 10.9 is
     * tested as 10.
     */
    private fun getViewRect(view: View, launcher: Launcher) = Rect().apply {
        val bounds = RectF()
        FloatingIconView.getLocationBoundsForView(launcher, view, true, bounds, this)
        bounds.round(this)
    }

    fun isEffectiveIconClicks(
        launcher: Launcher, container: ViewGroup, event: MotionEvent,
    ): Boolean {
        // Returns false at once when no icon is under the touch; an icon without a target
        // component has no package name, so its package check is false.
        val bubbleTextView = getClickIcon(container, event.x, event.y, launcher) ?: return false
        // 是否属于允许测试的包名范围内
        val isTargetPackageAllow = bubbleTextView.mInfo.targetComponent?.packageName
            ?.let { PackageOTestFilterStrategy.isPackageNameAllow(it) }
            ?: false
        LogUtils.debug(logTag) { "isTargetPackageAllow: $isTargetPackageAllow " }
        // The checks short-circuit, so a blacklisted package never reaches the other two; the cast
        // yields null when the launcher is not that subclass.
        return isTargetPackageAllow &&
                bubbleTextView.isInterceptActionUpEvent(bubbleTextView) &&
                OplusItemClickHandler.isClickEnable(bubbleTextView, launcher as? com.android.launcher.Launcher)
    }
}

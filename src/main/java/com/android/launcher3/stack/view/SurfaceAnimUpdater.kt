/*
 * Per-frame callback that builds the drag surface's transform and pushes it to a
 * DragSurfaceAnimHelper.AnimUpdateLister. The animated value p2 drives one axis, chosen by
 * isXDirection. The other axis, along with alpha and scale, is read back from the listener's
 * current values. When an anchor view and a start scroll are known, a scroll-based x offset is
 * added, and the previous frame's scroll is used while pages are changing.
 */
package com.android.launcher3.stack.view

import android.view.View
import com.android.launcher3.Launcher
import com.android.launcher3.Workspace
import com.android.launcher3.dragndrop.DragSurfaceAnimHelper
import com.android.launcher3.stack.view.edit.StackEditAnimationWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import kotlin.jvm.internal.Ref

class SurfaceAnimUpdater(
    private val anchorView: View?,
    private val startScrollX: Ref.ObjectRef<Int?>,
    private val startPageCount: Int?,
    private val lastScrollX: Ref.IntRef,
    private val launcher: Launcher,
    private val surfaceAnimListener: DragSurfaceAnimHelper.AnimUpdateLister,
    private val isXDirection: Boolean
) : (StackEditAnimationWrapper, Float, Float) -> Unit {
    override fun invoke(p1: StackEditAnimationWrapper, p2: Float, p3: Float) {
        // Stays 0 when there is no anchor or no start scroll, so no scroll offset is added then.
        var translationX = 0f
        if (anchorView != null && startScrollX.element != null) {
            val isPageScrollsInitialized = (anchorView as? Workspace<*>)?.pageScrollsInitialized()
            val currentPageCount = (anchorView as? Workspace<*>)?.childCount
            val pageReduce =
                startPageCount != null && currentPageCount != null && startPageCount > currentPageCount
            val sv = anchorView.scrollX
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d(
                    "STACK-StackGroupBackground",
                    "updateSurfaceAnim scrollX:$sv, lastScrollX:${lastScrollX.element}, pageScrollsInitialized:$isPageScrollsInitialized, pageReduce:$pageReduce, startPageCount:$startPageCount, currentPageCount:$currentPageCount"
                )
            }
            // While the pages are changing, use the previous frame's scroll position.
            translationX = if (false == isPageScrollsInitialized || pageReduce) {
                LogUtils.i("STACK-StackGroupBackground", "updateSurfaceAnim ignoreUpdateScrollX because page change!")
                // Nothing latches here: each frame checks again, and only a frame that sees the
                // change falls back to lastScrollX.
                StackCreateAnimHelper.getXScroll(launcher, anchorView, lastScrollX.element, startScrollX.element!!)
            } else { StackCreateAnimHelper.getXScroll(launcher, anchorView, sv, startScrollX.element!!) }
            // Recorded on every frame, including fallback frames, so the next fallback uses this
            // frame's scroll.
            lastScrollX.element = sv
        }
        val listener = surfaceAnimListener
        val alpha = listener.animAlpha
        val scaleX = listener.animScaleX
        val scaleY = listener.animScaleY
        // With isXDirection, x is the offset plus p2 and y keeps the listener's value; otherwise
        // p2 becomes y and x is the offset plus the listener's x. For example, an offset of 30 and
        // p2 of 100 give x 130 in the x direction.
        val finalTranslationX = if (isXDirection) translationX + p2 else translationX + listener.animTranslationX
        val finalTranslationY = if (isXDirection) listener.animTranslationY else p2
        surfaceAnimListener.onAnimationUpdate(alpha, scaleX, scaleY, finalTranslationX, finalTranslationY)
    }
}

/*
 * Per-frame update callback that sets a DragView's translationX to the animated value plus an
 * offset taken from how far the anchor view has scrolled since startScrollX. lastScrollX and
 * ignoreUpdateScrollX are shared refs that keep their values across frames. Each normal frame
 * records the current scroll. Once a page change is detected, the flag latches true and every
 * later frame reuses the recorded scroll.
 */
package com.android.launcher3.stack.view

import android.view.View
import com.android.launcher3.Launcher
import com.android.launcher3.Workspace
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.stack.view.edit.StackEditAnimationWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import kotlin.jvm.internal.Ref

class DragViewTranslationUpdater(
    private val anchorView: View,
    private val startPageCount: Int?,
    private val lastScrollX: Ref.IntRef,
    private val ignoreUpdateScrollX: Ref.BooleanRef,
    private val thisApply: DragView<*>,
    private val launcher: Launcher,
    private val startScrollX: Int
) : (StackEditAnimationWrapper, Float, Float) -> Unit {
    override fun invoke(p1: StackEditAnimationWrapper, p2: Float, p3: Float) {
        val isPageScrollsInitialized = (anchorView as? Workspace<*>)?.pageScrollsInitialized()
        val currentPageCount = (anchorView as? Workspace<*>)?.childCount
        // True only when both counts are known and pages were removed, for example 5 at start and
        // 4 now; an anchor that is not a Workspace gives null counts and false.
        val pageReduce =
            startPageCount != null && currentPageCount != null && startPageCount > currentPageCount
        val sv = anchorView.scrollX
        val scrollX: Int
        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d(
                "STACK-StackGroupBackground",
                "getDragViewToPositionAnimator scrollX:$sv, lastScrollX:${lastScrollX.element}, pageScrollsInitialized:$isPageScrollsInitialized, pageReduce:$pageReduce, startPageCount:$startPageCount, currentPageCount:$currentPageCount"
            )
        }
        // Once the pages have changed, stay on the last known scroll position for the rest of the animation.
        if (ignoreUpdateScrollX.element || isPageScrollsInitialized == false || pageReduce) {
            LogUtils.i("STACK-StackGroupBackground", "getDragViewToPositionAnimator ignoreUpdateScrollX because page change!")
            // The else branch runs only while the flag is false, so this class never clears it
            // again; after one page change the scroll stays frozen for the rest of the run.
            ignoreUpdateScrollX.element = true
            scrollX = lastScrollX.element
        } else {
            lastScrollX.element = sv
            scrollX = sv
            // The flag is already false whenever this branch runs.
            ignoreUpdateScrollX.element = false
        }
        thisApply.apply {
            // p2 is the animated x value and p1 and p3 are unused; getXScroll turns the chosen
            // scrollX and startScrollX into the offset added here.
            translationX = p2 + StackCreateAnimHelper.getXScroll(launcher, anchorView, scrollX, startScrollX)
        }
    }
}

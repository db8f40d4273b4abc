/*
 * Chooses which RecentsView page should take focus when a swipe to Overview interrupts an app that
 * is still opening, and tells the swipe handler whether such an interrupt applies at all. The
 * object keeps no state of its own; every decision reads the card-first session returned by
 * TileCardFirstLaunchGate, mainly its pending-interrupt flag, its focus anchor index and its
 * post-opening anchor page. computeInterruptFocusToNextPageTarget first checks
 * shouldInterruptAppOpenToRecents, then sends card-first cases to
 * computeCardFirstOpeningInterruptFocus and all others to the legacy next-page path.
 * updateInterruptAnimNextPage runs that chain, lets a pending anchor override the result, and
 * stores the outcome in mInterruptAnimNextPage, using resolveFocusPageFallback when nothing was
 * found.
 */
package com.oplus.quickstep.utils.tilecardfirst.policy

import com.android.common.util.AppFeatureUtils
import com.android.common.util.IndexLogger
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchGate
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchSession
import kotlin.math.abs

/**
 * Decides how RecentsView should pick its target page when Overview is interrupting an opening/
 * launching app.
 *
 * Two modes are implemented, depending on whether the card-first interrupt feature is enabled and
 * whether a card-first session is present:
 * - Card-first opening-anim mode: focus may stay on the app's real task position.
 * - Legacy focus-to-next-page mode: focus jumps to runningTaskIndex + 1.
 */
object TileCardFirstInterruptFocusPolicy {
    /**
     * Tolerance for isScrollAlignedWithPage: with a page scroll of 1080, a primary scroll of 1086
     * counts as aligned, but 1090 does not.
     */
    private const val SCROLL_ALIGN_EPSILON_PX = 8f
    private const val TAG = "TileCardFirstInterruptFocusPolicy"

    /**
     * Only ever sets hasTaskViewOpeningAnim to true, and only while a card-first interrupt focus
     * is pending; it never clears a flag that is already set.
     */
    @JvmStatic
    fun applyPendingFocusOpeningAnimFlag(
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?
    ) {
        if (swipeUpHandler == null) return

        val rv = swipeUpHandler.recentsView
        if (hasPendingInterruptFocusAfterCardFirst(rv)) {
            swipeUpHandler.hasTaskViewOpeningAnim = true
        }
    }

    /**
     * True only when the feature is supported, the package is known, there are at least two pages
     * and the running index is neither -1 nor the last page. With 5 pages, index 3 passes and
     * index 4 fails. currentPage is accepted but not read.
     */
    private fun canFocusToNextPage(
        runningTaskIndex: Int,
        pageCount: Int,
        runningTaskPkg: String?,
        currentPage: Int,
    ): Boolean {
        if (!AppFeatureUtils.isSupportAutoFocusToNextPageInOverviewState() ||
            runningTaskPkg == null
        ) {
            return false
        }
        if (pageCount <= 1 ||
            runningTaskIndex == -1 ||
            runningTaskIndex >= pageCount - 1
        ) {
            return false
        }
        return true
    }

    /**
     * Does nothing while the gate is disabled or no interrupt focus is pending; otherwise it
     * leaves the work to the session's clearHandoffFlagsOnly.
     */
    @JvmStatic
    fun clearPendingFocusAfterHandoff(recentsView: RecentsView<*, *>?) {
        if (!hasPendingInterruptFocusAfterCardFirst(recentsView)) return
        TileCardFirstLaunchGate.session(recentsView)?.clearHandoffFlagsOnly()
    }

    /**
     * Card-first mode: RecentsView may settle on the app's real task position instead of the
     * next page.
     */
    private fun computeCardFirstOpeningInterruptFocus(
        recentsView: RecentsView<*, *>,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
    ): Int {
        val pageCount = recentsView.pageCount
        val session = TileCardFirstLaunchGate.session(recentsView)
        // -1 means the session has no focus anchor, or that there is no session.
        val anchorFocusIndex = session?.cardFirstFocusAnchorIndex ?: -1
        val runningTaskIndex = resolveRunningTaskIndexForCardFirstOpening(
            recentsView,
            swipeUpHandler,
            session,
        )
        val currentPageIndex = recentsView.currentPage
        // A negative index is clamped to page 0 for this lookup; if that page has no task view,
        // the running task view's package is used instead.
        val runningTaskPkg = recentsView
            .getTaskViewAt(if (runningTaskIndex < 0) 0 else runningTaskIndex)
            ?.task?.packageName
            ?: recentsView.runningTaskView?.task?.packageName

        // While a pending anchor sits on or past the last page there is no next page, so focus
        // stays on it. With 4 pages and anchor 3, the result is 3.
        if (anchorFocusIndex != -1 &&
            session?.pendingInterruptFocusAfterCardFirst == true &&
            TileCardFirstLaunchGate.enabled(recentsView) &&
            runningTaskIndex >= pageCount - 1
        ) {
            return runningTaskIndex
        }

        // After a card-first opening with nothing pending, focus stays on the running page when it
        // matches the post-opening anchor and the scroll already rests on it.
        if (shouldFocusRunningPageNotNext(recentsView, swipeUpHandler, runningTaskIndex)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "computeCardFirstOpeningInterruptFocus: focus running=" +
                            "$runningTaskIndex postAnchor="
                            + session?.postCardFirstOpeningFocusAnchorPage
                )
            }
            return runningTaskIndex
        }

        // When the next page cannot be used, the fallback chain picks an existing page rather than
        // returning -1 as the legacy path does.
        if (!canFocusToNextPage(
                runningTaskIndex,
                pageCount,
                runningTaskPkg,
                currentPageIndex,
            )
        ) {
            return resolveFocusPageFallback(recentsView, swipeUpHandler)
        }

        val nextPageIndex = runningTaskIndex + 1
        // The page after the running task may not be a task view, so it is checked before it is
        // returned.
        if (recentsView.getTaskViewAt(nextPageIndex) == null) {
            return resolveFocusPageFallback(recentsView, swipeUpHandler)
        }

        return nextPageIndex
    }

    /**
     * Returns the current scroll offset while a card-first interrupt focus is pending, else null.
     */
    @JvmStatic
    fun computeHandFollowOffsetAdjustment(recentsView: OplusRecentsViewImpl<*, *>): Float? {
        // Null means no adjustment: the gate is off, there is no session, or nothing is pending.
        // The offset is read without animation.
        if (!TileCardFirstLaunchGate.enabled(recentsView)) return null
        val session = TileCardFirstLaunchGate.session(recentsView) ?: return null
        if (!session.pendingInterruptFocusAfterCardFirst) return null
        return recentsView.getScrollOffsetWithoutAnimation(true).toFloat()
    }

    @JvmStatic
    fun computeInterruptFocusToNextPageTarget(
        recentsView: RecentsView<*, *>?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
    ): Int? {
        // Null means no interrupt applies; updateInterruptAnimNextPage turns that into -1.
        if (recentsView == null) return null
        if (!shouldInterruptAppOpenToRecents(swipeUpHandler)) return null
        if (shouldUseCardFirstOpeningFocusAndScroll(recentsView, swipeUpHandler)) {
            return computeCardFirstOpeningInterruptFocus(recentsView, swipeUpHandler)
        }
        return computeLegacyInterruptFocusToNextPageTarget(recentsView, swipeUpHandler)
    }

    /**
     * Unlike the card-first path, this path returns -1 instead of falling back when no valid next
     * page exists.
     */
    private fun computeLegacyInterruptFocusToNextPageTarget(
        recentsView: RecentsView<*, *>,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
    ): Int {
        val pageCount = recentsView.pageCount
        val session = TileCardFirstLaunchGate.session(recentsView)
        val anchorFocusIndex = session?.cardFirstFocusAnchorIndex ?: -1
        // A pending card-first anchor replaces RecentsView's own running index, so the next page
        // is counted from the anchor.
        val runningTaskIndex = if (anchorFocusIndex != -1 &&
            session?.pendingInterruptFocusAfterCardFirst == true &&
            TileCardFirstLaunchGate.enabled(recentsView)
        ) {
            anchorFocusIndex
        } else {
            recentsView.runningTaskIndex
        }
        val currentPageIndex = recentsView.currentPage
        val runningTaskPkg = recentsView
            .getTaskViewAt(if (runningTaskIndex < 0) 0 else runningTaskIndex)
            ?.task?.packageName
            ?: recentsView.runningTaskView?.task?.packageName

        // Lets a pending anchor on the last page skip canFocusToNextPage and target itself. With 3
        // pages and anchor 2, the target is 2, provided a task view exists there.
        val isInRightMostPageWhenCardFirst = anchorFocusIndex != -1 &&
            session?.pendingInterruptFocusAfterCardFirst == true &&
            TileCardFirstLaunchGate.enabled(recentsView) &&
            runningTaskIndex >= pageCount - 1
        if (!isInRightMostPageWhenCardFirst &&
            !canFocusToNextPage(
                runningTaskIndex,
                pageCount,
                runningTaskPkg,
                currentPageIndex,
            )
        ) {
            return -1
        }
        val nextPageIndex = if (isInRightMostPageWhenCardFirst) {
            runningTaskIndex
        } else {
            runningTaskIndex + 1
        }
        if (recentsView.getTaskViewAt(nextPageIndex) == null) return -1
        return nextPageIndex
    }

    /**
     * True when the gate is on and the session is either active or still holds a pending interrupt
     * focus.
     */
    @JvmStatic
    fun hasCardFirstInterruptContext(recentsView: RecentsView<*, *>?): Boolean {
        if (!TileCardFirstLaunchGate.enabled(recentsView)) return false
        val session = TileCardFirstLaunchGate.session(recentsView)
        return TileCardFirstLaunchGate.isSessionActive(recentsView) ||
                session?.pendingInterruptFocusAfterCardFirst == true
    }

    @JvmStatic
    fun hasPendingInterruptFocusAfterCardFirst(recentsView: RecentsView<*, *>?): Boolean {
        if (!TileCardFirstLaunchGate.enabled(recentsView)) return false
        return TileCardFirstLaunchGate.session(recentsView)
            ?.pendingInterruptFocusAfterCardFirst == true
    }

    @JvmStatic
    fun isCardFirstHandoffActive(recentsView: RecentsView<*, *>?): Boolean {
        if (!TileCardFirstLaunchGate.enabled(recentsView)) return false
        return TileCardFirstLaunchGate.session(recentsView)?.isHandoffActive() == true
    }

    /**
     * Indices outside 0 until pageCount are never aligned; otherwise the orientation handler's
     * primary scroll is compared with that page's scroll.
     */
    private fun isScrollAlignedWithPage(recentsView: RecentsView<*, *>, pageIndex: Int): Boolean {
        if (pageIndex < 0 || pageIndex >= recentsView.pageCount) return false
        val targetScroll = recentsView.getScrollForPage(pageIndex).toFloat()
        val currentScroll = recentsView.mOrientationHandler.getPrimaryScroll(recentsView)
        return abs(targetScroll - currentScroll) <= SCROLL_ALIGN_EPSILON_PX
    }

    /**
     * A pending anchor overrides the computed target; without a session, with the gate off, with
     * nothing pending or with an anchor of -1, defaultTarget is returned unchanged.
     */
    @JvmStatic
    fun resolveInterruptAnimNextPage(recentsView: OplusRecentsViewImpl<*, *>, defaultTarget: Int): Int {
        val session = TileCardFirstLaunchGate.session(recentsView) ?: return defaultTarget
        if (!TileCardFirstLaunchGate.enabled(recentsView) ||
            !session.pendingInterruptFocusAfterCardFirst
        ) {
            return defaultTarget
        }
        val anchorIndex = session.cardFirstFocusAnchorIndex
        return if (anchorIndex == -1) defaultTarget else anchorIndex
    }

    /**
     * Tries these sources in order: the pending card-first anchor, RecentsView's non-negative
     * running index, then the index of the gesture's running task id. Returns -1 if there is no
     * handler, no gesture state or a negative id.
     */
    private fun resolveRunningTaskIndexForCardFirstOpening(
        recentsView: RecentsView<*, *>,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
        session: TileCardFirstLaunchSession?,
    ): Int {
        val anchorFocusIndex = session?.cardFirstFocusAnchorIndex ?: -1
        if (anchorFocusIndex != -1 &&
            session?.pendingInterruptFocusAfterCardFirst == true &&
            TileCardFirstLaunchGate.enabled(recentsView)
        ) {
            return anchorFocusIndex
        }
        recentsView.runningTaskIndex.takeIf { it >= 0 }?.let { return it }
        val runningTaskId = swipeUpHandler?.gestureState?.runningTaskId ?: return -1
        if (runningTaskId < 0) return -1
        return recentsView.getTaskIndexForId(runningTaskId)
    }

    /**
     * Only applies when nothing is pending. With no session, postAnchor is null, so the equality
     * check below returns false.
     */
    private fun shouldFocusRunningPageNotNext(
        recentsView: RecentsView<*, *>,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
        runningTaskIndex: Int,
    ): Boolean {
        if (!TileCardFirstLaunchGate.enabled(recentsView)) return false
        if (hasPendingInterruptFocusAfterCardFirst(recentsView)) return false
        val postAnchor = TileCardFirstLaunchGate.session(recentsView)
            ?.postCardFirstOpeningFocusAnchorPage
        // -1 means no post-opening anchor was recorded.
        if (postAnchor == -1 || runningTaskIndex < 0) return false
        if (runningTaskIndex != postAnchor) return false
        // Requires the scroll to be within SCROLL_ALIGN_EPSILON_PX of the page, so a page still
        // mid-scroll is not treated as settled.
        return isScrollAlignedWithPage(recentsView, runningTaskIndex)
    }

    /**
     * A pending card-first focus always runs the settle step. Otherwise it is skipped only when a
     * quick switch in button navigation intercepted the gesture and this is not the first snap to
     * the next task.
     */
    @JvmStatic
    fun shouldRunFocusToNextPageOnSettled(
        recentsView: RecentsView<*, *>?,
        isInterceptByQuickSwitchInButtonNavMode: Boolean,
        isFirstSnapToNextTask: Boolean,
    ): Boolean {
        if (hasPendingInterruptFocusAfterCardFirst(recentsView)) {
            return true
        }
        return !(isInterceptByQuickSwitchInButtonNavMode && !isFirstSnapToNextTask)
    }

    /**
     * Uses the session's own isActive flag here, whereas hasCardFirstInterruptContext asks the
     * gate through isSessionActive.
     */
    @JvmStatic
    fun shouldTreatAsTaskViewOpeningContext(recentsView: RecentsView<*, *>?): Boolean {
        if (!TileCardFirstLaunchGate.enabled(recentsView)) return false
        val session = TileCardFirstLaunchGate.session(recentsView) ?: return false
        return session.isActive || session.pendingInterruptFocusAfterCardFirst
    }

    /**
     * Card-first focus and scroll apply only when the gate is on and the interrupt itself applies.
     * After that, an active or pending session, or any remaining post-opening anchor, is enough.
     */
    @JvmStatic
    fun shouldUseCardFirstOpeningFocusAndScroll(
        recentsView: RecentsView<*, *>?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
    ): Boolean {
        if (!TileCardFirstLaunchGate.enabled(recentsView)) return false
        if (!shouldInterruptAppOpenToRecents(swipeUpHandler)) return false
        if (hasCardFirstInterruptContext(recentsView)) return true
        if (hasPendingInterruptFocusAfterCardFirst(recentsView)) return true
        val postAnchor = TileCardFirstLaunchGate.session(recentsView)
            ?.postCardFirstOpeningFocusAnchorPage
        // A post-opening anchor left from an earlier card-first launch still selects card-first
        // mode, even with no active session.
        return postAnchor != null && postAnchor != -1
    }

    /**
     * Same condition as hasPendingInterruptFocusAfterCardFirst.
     */
    @JvmStatic
    fun shouldZeroDiffBetweenRunningAndNextPage(recentsView: RecentsView<*, *>?): Boolean {
        if (!TileCardFirstLaunchGate.enabled(recentsView)) return false
        return TileCardFirstLaunchGate.session(recentsView)
            ?.pendingInterruptFocusAfterCardFirst == true
    }

    @JvmStatic
    fun updateInterruptAnimNextPage(
        recentsView: RecentsView<*, *>?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
    ) {
        // Only OplusRecentsViewImpl has mInterruptAnimNextPage; any other RecentsView, or null,
        // leaves everything untouched.
        val orvi = recentsView as? OplusRecentsViewImpl<*, *> ?: return
        if (!shouldInterruptAppOpenToRecents(swipeUpHandler)) {
            orvi.mInterruptAnimNextPage = -1
            return
        }
        // A null target, meaning no interrupt, becomes -1 here so the anchor override and the
        // fallback below can still act on it.
        val defaultTarget = computeInterruptFocusToNextPageTarget(orvi, swipeUpHandler) ?: -1
        val resolved = resolveInterruptAnimNextPage(orvi, defaultTarget)
        // In card-first mode an unresolved -1 goes through the fallback chain; in legacy mode the
        // view's own nextPage is used.
        orvi.mInterruptAnimNextPage = if (resolved == -1) {
            if (shouldUseCardFirstOpeningFocusAndScroll(orvi, swipeUpHandler)) {
                resolveFocusPageFallback(orvi, swipeUpHandler)
            } else {
                orvi.nextPage
            }
        } else {
            resolved
        }
    }

    /**
     * Always returns an index of 0 or more, except for a null view, which gives -1.
     */
    @JvmStatic
    fun resolveFocusPageFallback(
        recentsView: RecentsView<*, *>?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
    ): Int {
        if (recentsView == null) return -1
        val ex = recentsView as? OplusRecentsViewImpl<*, *>
        val session = TileCardFirstLaunchGate.session(recentsView)
        val postCardFirstAnchor = session?.postCardFirstOpeningFocusAnchorPage ?: -1
        // The post-opening anchor is used only when it has a task view and the running index is
        // either unknown or equal to it.
        if (TileCardFirstLaunchGate.enabled(recentsView) &&
            postCardFirstAnchor != -1 &&
            recentsView.getTaskViewAt(postCardFirstAnchor) != null
        ) {
            val resolvedRunningIndex = resolveRunningTaskIndexForCardFirstOpening(
                recentsView,
                swipeUpHandler,
                session,
            )
            if (resolvedRunningIndex < 0 || resolvedRunningIndex == postCardFirstAnchor) {
                if (LogUtils.isLoggableInfo()) {
                    IndexLogger.logIndexPair(
                        postCardFirstAnchor,
                        resolvedRunningIndex,
                        "resolveFocusPageFallback: postCardFirstAnchor=",
                        " running=",
                        TAG,
                    )
                }
                return postCardFirstAnchor
            }
        }

        // Second step: the resolved running index, if a task view exists there.
        val runningTaskIndex = resolveRunningTaskIndexForCardFirstOpening(
            recentsView,
            swipeUpHandler,
            session,
        )
        if (runningTaskIndex >= 0 && recentsView.getTaskViewAt(runningTaskIndex) != null) {
            return runningTaskIndex
        }
        // Then the current page, then the page nearest the screen center, each only if it holds a
        // task view.
        val currentPageIndex = recentsView.currentPage
        if (currentPageIndex >= 0 && recentsView.getTaskViewAt(currentPageIndex) != null) {
            return currentPageIndex
        }
        val nearestPageIndex = recentsView.pageNearestToCenterOfScreen
        if (nearestPageIndex >= 0 && recentsView.getTaskViewAt(nearestPageIndex) != null) {
            return nearestPageIndex
        }
        // Last resort when no task page qualifies: the view's nextPage if non-negative, otherwise
        // the current page clamped to 0, so -1 and -1 give 0.
        return ex?.nextPage?.takeIf { it >= 0 }
            ?: currentPageIndex.coerceAtLeast(0)
    }

    /**
     * A card-first context always allows the interrupt, even in split screen. Otherwise the
     * handler must report an opening animation and the device must not be in split screen.
     */
    @JvmStatic
    fun shouldInterruptAppOpenToRecents(
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
    ): Boolean {
        if (swipeUpHandler == null) return false
        val rv = swipeUpHandler.recentsView
        val session = TileCardFirstLaunchGate.session(rv)
        val hasCardFirstCtx = hasCardFirstInterruptContext(rv)
        if (hasCardFirstCtx) return true

        if (!swipeUpHandler.hasTaskViewOpeningAnim) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "shouldInterruptAppOpenToRecents=false: hasOpening=" +
                            "${swipeUpHandler.hasTaskViewOpeningAnim}" +
                            " cardFirstCtx=" + hasCardFirstCtx +
                            " cardFirstPhase=${session?.phase}" +
                            " pending=${session?.pendingInterruptFocusAfterCardFirst}",
                )
            }
            return false
        }

        // Without an activity, MultiWindowManager is asked with a null argument instead.
        val isInSplitScreenMode = swipeUpHandler.activity?.isInSplitScreenMode()
            ?: MultiWindowManager.isInSplitScreenMode(null)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "shouldInterruptAppOpenToRecents=true: hasOpening=" +
                        "${swipeUpHandler.hasTaskViewOpeningAnim}" +
                        " cardFirstCtx=" + hasCardFirstCtx +
                        " pending=${session?.pendingInterruptFocusAfterCardFirst}" +
                        " inSplit=$isInSplitScreenMode",
            )
        }
        return !isInSplitScreenMode
    }
}

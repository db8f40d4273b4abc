/*
 * Drives the ripple effect on launcher item views: a center view scales or fades while the views
 * in surrounding cells scale out and back, ring by ring, with growing delays. Entry points such as
 * installAddRippling, removeRippling, createDragRippleAnimator, doNearbyRippling and
 * doClearBadgeFocalRippling build an ItemsRippleAnimatorScene from an ItemInfo or a screen point.
 * createRippleAnimator then pairs a center animator with a nearby AnimatorSet built from the
 * scene's nearby cells. Shared state covers the latest ripple and center animators, a weak
 * per-view map of nearby animators, a queue of deferred pinch-recover actions and one widget or
 * card waiting for its page. Each entry point returns early, directly or through
 * createRippleAnimator, while rippleAnimator is running; endIfPlaying ends both animators and then
 * drains the deferred actions.
 */
package com.android.launcher3.anim.ripple

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Debug
import android.view.View
import android.view.animation.PathInterpolator
import androidx.core.animation.doOnEnd
import androidx.core.animation.doOnStart
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayUtils
import com.android.launcher.bottomsearch.BottomSearchBoxContainerView
import com.android.launcher.layout.ItemResizeFrame
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher.settings.FingerClearBadgeSettingsUtils
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BubbleTextView
import com.android.launcher3.Hotseat
import com.android.launcher3.ICreateFolderBaseView
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherSettings.Favorites
import com.android.launcher3.LauncherState
import com.android.launcher3.allapps.BaseAllAppsAdapter
import com.android.launcher3.anim.OSpringInterpolator
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.dragndrop.OplusDragView
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.widget.PendingAddWidgetInfo
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.oplus.basecommon.log.LogUtils
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import kotlin.math.min

/**
 * Every caller goes through this singleton. None of its mutable fields is synchronized; the
 * animators and view.post callbacks it uses run on the view's UI thread.
 */
object ItemsRippleAnimator {

    private const val TAG = "ItemsRippleAnimator"
    private const val DEBUG = true

    /**
     * Latest ripple animator, the one isAnimating() checks. It holds the nearby AnimatorSet when
     * nearby views were found, otherwise the center animator itself. Only this object writes it
     * and nothing here clears it, so after the ripple ends it still points to the finished
     * animator.
     */
    @JvmStatic
    var rippleAnimator: Animator? = null
        private set

    /**
     * Center-view animator from the last createRippleAnimator call. doNearbyRippling and
     * doClearBadgeFocalRippling leave it unchanged. endIfPlaying ends it before rippleAnimator.
     */
    @JvmStatic
    var centerAnimator: Animator? = null
        private set

    /**
     * Latest nearby animator for each view, written every time a nearby scale animator is built.
     * Keys are weak, so an entry disappears once its view is collected, and
     * removeViewAnimatorEntry drops one explicitly. A view animated again overwrites its earlier
     * entry.
     */
    private val viewAnimatorMap = WeakHashMap<View, Animator>()
    /**
     * Pinch-recover work queued by deferPinchRecoverUntilRippleEnds while a ripple runs.
     * runPendingPinchRecoverActions drains it in insertion order, and
     * clearPendingPinchRecoverActions drops it.
     */
    private val pendingPinchRecoverActions = ArrayList<Runnable>()

    /**
     * Describes one kind of ripple. animLevel bounds how many levels of nearby cells
     * createNearbyViewAnimatorSet takes from the scene. delay is the start delay of the center
     * scale animator. Subclasses add the center scale targets or the ring count.
     */
    sealed class AnimParam(
        var animLevel: Int, open val delay: Long
    ) {

        companion object {

            /**
             * Fade time of the center view in a remove ripple.
             */
            const val CENTER_REMOVE_ALPHA_DURATION = 400L

            /**
             * Default nearby phases: 250 ms out and 600 ms back, so 850 ms in all after the level
             * delay.
             */
            const val NEARBY_SCALE_OUT_DURATION = 250L
            const val NEARBY_SCALE_BACK_DURATION = 600L

            /**
             * Extra start delay per level index. Index 0 starts at once; index 3 waits 3 × 30 = 90
             * ms.
             */
            const val EACH_LEVEL_START_DELAY = 30L


            const val ALPHA_0 = 0F
            const val ALPHA_1 = 1F
            const val SCALE_1 = 1F

            /**
             * Highest valid index into the five-entry scale arrays below. Deeper levels reuse the
             * last entry.
             */
            const val LEVEL_INDEX_MAX = 4

            /**
             * Caps that getScaleMiddleLimit applies to a nearby search box and to large widgets or
             * cards. At level index 0 both use the _NEAR cap.
             */
            private const val NEARBY_SEARCH_BOX_SCALE_LIMIT = 1.05F

            private const val NEARBY_WIDGET_OR_CARD_SCALE_LIMIT_NEAR = 1.04F

            private const val NEARBY_WIDGET_OR_CARD_SCALE_LIMIT = 1.07F

            const val LEVEL_LARGE = 5

            const val LEVEL_LARGE_IN_HOTSEAT = 7

            /**
             * Spring curves for the scale-out and scale-back phases. createScaleAnimator picks the
             * Large pair when isLargeScreen() is true at build time.
             */
            val scaleOutInterpolator = OSpringInterpolator(36.0, 1.0, 0.0, 1.0f)
            val scaleBackInterpolator = OSpringInterpolator(30.0, 0.5, 0.0, 1.0f)

            val scaleOutInterpolatorLarge = OSpringInterpolator(50.66, 0.9, 0.0, 1.0f)
            val scaleBackInterpolatorLarge = OSpringInterpolator(39.43, 0.5, 0.0, 1.0f)

            /**
             * Peak nearby scale by level index, with the first entry for the nearest ring. The
             * LargeCenter variants start lower for a large center item.
             * createNearbyViewAnimatorSet picks one array by screen size and scene type.
             */
            @JvmStatic
            val addScaleParamSmallScreen =
                floatArrayOf(1.1f, 1.06f, 1.04f, 1.02f, 1.01f)
            @JvmStatic
            val addScaleParamSmallScreenLargeCenter =
                floatArrayOf(1.06f, 1.04f, 1.04f, 1.02f, 1.01f)
            /**
             * Peak scale for nearby views in a remove ripple. All values are below 1, so
             * neighbours shrink briefly and less at each level: 0.9 at index 0, 0.99 at index 4.
             */
            @JvmStatic
            val removeScaleParamSmall =
                floatArrayOf(0.9f, 0.94f, 0.96f, 0.98f, 0.99f)
            @JvmStatic
            val addScaleParamLargeScreen =
                floatArrayOf(1.1f, 1.05f, 1.02f, 1.01f, 1.01f)
            @JvmStatic
            val addScaleParamLargeScreenAndCenter =
                floatArrayOf(1.06f, 1.04f, 1.02f, 1.01f, 1.01f)

            /**
             * True only when the item spans more than one cell in both directions. A 2×2 widget
             * counts; a 4×1 one does not.
             */
            fun isLargeSize(itemInfo: ItemInfo): Boolean =
                itemInfo.spanX > 1 && itemInfo.spanY > 1

            /**
             * View form used for nearby views. Icons never count as large, the hotseat and bottom
             * search box always do, and a widget or card follows its ItemInfo span.
             */
            private fun isLargeSize(nearbyView: View): Boolean = when (nearbyView) {
                is BubbleTextView -> false

                // A widget or card without item info counts as large
                is IAreaWidget -> (nearbyView.tag as? ItemInfo)?.let { itemInfo ->
                    isLargeSize(itemInfo)
                } ?: true

                is Hotseat, is BottomSearchBoxContainerView -> true

                else -> false
            }

            /**
             * Returns the same capped peak for both axes. The caps only lower values above them,
             * so remove-ripple scales below 1 pass through unchanged. Examples: a search box at
             * level index 0 with 1.1 gives min(1.1, 1.04) = 1.04. A large widget at index 1 with
             * 1.06 stays 1.06 because its cap is 1.07. An icon keeps any value.
             */
            fun getScaleMiddleLimit(
                nearbyView: View,
                scaleMiddle: Float,
                levelIndex: Int
            ): Pair<Float, Float> {
                var scale = scaleMiddle
                if (nearbyView is BottomSearchBoxContainerView) {
                    scale = if (levelIndex == 0) {
                        min(scale, NEARBY_WIDGET_OR_CARD_SCALE_LIMIT_NEAR)
                    } else {
                        min(scale, NEARBY_SEARCH_BOX_SCALE_LIMIT)
                    }
                } else if (isLargeSize(nearbyView)) {
                    scale = if (levelIndex == 0) {
                        min(scale, NEARBY_WIDGET_OR_CARD_SCALE_LIMIT_NEAR)
                    } else {
                        min(scale, NEARBY_WIDGET_OR_CARD_SCALE_LIMIT)
                    }
                }
                return scale to scale
            }

        }

        // Peak scale (x to y) of the center view, and the durations of its out and back phases.
        data class ScaleMiddleParam(
            val scale: Pair<Float, Float>,
            val duration: Pair<Long, Long>
        ) {

            /**
             * Total scale time without the start delay: 250 + 400 = 650 ms for an add, 179 + 453 =
             * 632 ms for a drag.
             */
            fun scaleDuration(): Long {
                return duration.first + duration.second
            }

            override fun toString(): String {
                return "ScaleMiddleParam(scale=$scale, duration=$duration)"
            }
        }

        // Add ripple: the center grows to 1.1 and returns to 1, and up to 8 nearby levels ripple.
        data class ItemAdd(
            val centerScaleMiddle: ScaleMiddleParam = addScaleMiddle,
            val centerScaleEnd: Pair<Float, Float> = 1f to 1f
        ) : AnimParam(8, delay = 0L) {

            companion object {
                @JvmStatic
                val addScaleMiddle = ScaleMiddleParam(
                    scale = 1.1f to 1.1f,
                    duration = 250L to 400L
                )
            }

            override fun toString(): String {
                return "ItemAdd(animLevel=$animLevel, delay=$delay, centerScaleMiddle=$centerScaleMiddle, centerScaleEnd=$centerScaleEnd)"
            }
        }

        // Drag ripple: after delay the center shrinks to 0.9 and settles at the caller's
        // centerScaleEnd, and up to 5 nearby levels ripple. delay overrides the base property with
        // the same value.
        data class ItemDrag(
            val centerScaleEnd: Pair<Float, Float>,
            override val delay: Long,
            val centerScaleMiddle: ScaleMiddleParam = dragScaleMiddle
        ) : AnimParam(5, delay = delay) {

            companion object {
                @JvmStatic
                val dragScaleMiddle = ScaleMiddleParam(
                    scale = 0.9f to 0.9f,
                    duration = 179L to 453L
                )
            }

            override fun toString(): String {
                return "ItemDrag(animLevel=$animLevel, centerScaleEnd=$centerScaleEnd, delay=$delay, centerScaleMiddle=$centerScaleMiddle)"
            }
        }

        // Clear-badge ripple with no center animation of its own. animLevel takes ringCount's
        // value when the object is built. It is driven only through doClearBadgeFocalRippling;
        // createNearbyViewAnimatorSet rejects it.
        data class ItemDragClearBadge(
            var ringCount: Int = DEFAULT_CLEAR_BADGE_RIPPLE_RING_COUNT
        ) : AnimParam(ringCount, delay = 0L) {

            companion object {

                const val DEFAULT_CLEAR_BADGE_RIPPLE_RING_COUNT = 5
            }

            override fun toString(): String {
                return "ItemDragClearBadge(ringCount=$ringCount, animLevel=$animLevel, delay=$delay)"
            }
        }

        // Remove ripple: the center view fades out while up to 5 nearby levels briefly shrink.
        data class ItemRemove(val centerScaleMiddle: Float = 0.8f) : AnimParam(5, delay = 0L) {

            override fun toString(): String {
                return "ItemRemove(animLevel=$animLevel, delay=$delay, centerScaleMiddle=$centerScaleMiddle)"
            }
        }

    }

    /**
     * Redraws the inner item view of an open resize frame, if there is one, after a nearby
     * animator set is built. Returns quietly when no launcher activity exists.
     */
    private fun invalidateResizeFrameItemView() {
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity ?: return
        // Floating view type of the item resize frame
        val floatingView = AbstractFloatingView.getTopOpenViewWithType(
            launcher,
            33554432
        )
        // Any other top floating view, or none, is left alone.
        if (floatingView is ItemResizeFrame) {
            val itemView = floatingView.itemView
            if (itemView != null) {
                itemView.itemView?.invalidate()
            }
        }
    }

    /**
     * Builds, without starting, the ripple for a drag over the workspace, centred on dragView; the
     * caller starts the returned animator. Null means a ripple is already running or a step
     * failed: no launcher, workspace, drag object or info, no valid cell, or an invalid scene.
     * delay and scaleEnd feed the ItemDrag center animation.
     */
    @JvmStatic
    fun createDragRippleAnimator(
        dragView: View?,
        delay: Long,
        scaleEnd: Pair<Float, Float>
    ): Animator? {
        LogUtils.d(
            TAG,
            "createDragRippleAnimator() called with: delay = $delay, scaleEnd = $scaleEnd"
        )
        if (dragView == null) {
            LogUtils.d(
                TAG,
                "createDragRippleAnimator() return: dragView is null"
            )
            return null
        }
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity ?: run {
            LogUtils.w(
                TAG,
                "createDragRippleAnimator() return: launcher is null"
            )
            return null
        }
        val workspace = launcher.workspace ?: run {
            LogUtils.w(
                TAG,
                "createDragRippleAnimator() return: workspace is null"
            )
            return null
        }
        val dragController = launcher.dragController
        val dragObject = dragController?.dragObject ?: run {
            LogUtils.w(
                TAG,
                "createDragRippleAnimator() return: dragObject is null"
            )
            return null
        }
        val dragInfo = dragObject.dragInfo ?: run {
            LogUtils.w(
                TAG,
                "createDragRippleAnimator() return: dragInfo is null"
            )
            return null
        }
        // A widget still being added from a picker has no cell yet. A copy is placed at the
        // workspace's current drag target cell on the desktop and used as the scene's item.
        if (dragInfo is PendingAddWidgetInfo) {
            // The copy is a new object, so overwriting its cell, container and screen leaves
            // dragInfo itself as it was.
            val fakeItemInfo = PendingAddWidgetInfo(dragInfo.info, dragInfo.container)
            fakeItemInfo.copyFrom(dragInfo)
            val cell = workspace.dragTargetCell
            fakeItemInfo.setCellXY(cell[0], cell[1])
            fakeItemInfo.container = Favorites.CONTAINER_DESKTOP
            // Falls back to -1 when there is no drop layout.
            fakeItemInfo.screenId = workspace.getDropToLayout()?.screenId ?: -1
            // A cell of -1 on either axis means there is no target cell, so no ripple can be
            // placed.
            if (fakeItemInfo.cellX == -1 || fakeItemInfo.cellY == -1) {
                LogUtils.w(
                    TAG,
                    "createDragRippleAnimator() return: cell = (-1,-1)"
                )
                return null
            }
            val rippleScene =
                ItemsRippleAnimatorScene.create(
                    dragView,
                    fakeItemInfo,
                    AnimParam.ItemDrag(scaleEnd, delay)
                )
            if (rippleScene is ItemsRippleAnimatorScene.Invalid) {
                LogUtils.w(
                    TAG,
                    "createDragRippleAnimator() return: $rippleScene"
                )
                return null
            }
            LogUtils.d(
                TAG,
                "dragObject.originalView = " + dragObject.originalView
            )
            LogUtils.d(
                TAG,
                "dragView.parent = " + (dragView.parent)
            )
            return createRippleAnimator(dragView, fakeItemInfo, rippleScene)
        } else {
            // Any other drag uses the info attached to the view the drag started from.
            val originalView = dragObject.originalView ?: run {
                LogUtils.w(
                    TAG,
                    "createDragRippleAnimator() return: originalView is null"
                )
                return null
            }
            if (originalView !is View) {
                LogUtils.w(
                    TAG,
                    "originalView is not view, ignore ItemsRippleAnimator"
                )
                return null
            }
            if (originalView.tag !is ItemInfo) {
                LogUtils.w(
                    TAG,
                    "originalView is not view, ignore ItemsRippleAnimator"
                )
                return null
            }
            val dragItemInfo = originalView.tag as ItemInfo
            // Same rule as above: an item without a cell position gets no ripple.
            if (dragItemInfo.cellX == -1 || dragItemInfo.cellY == -1) {
                LogUtils.w(
                    TAG,
                    "createDragRippleAnimator() return: cell = (-1,-1)"
                )
                return null
            }
            val rippleScene = ItemsRippleAnimatorScene.create(
                dragView,
                dragItemInfo,
                AnimParam.ItemDrag(scaleEnd, delay)
            )
            if (rippleScene is ItemsRippleAnimatorScene.Invalid) {
                LogUtils.w(
                    TAG,
                    "createDragRippleAnimator() return: $rippleScene"
                )
                return null
            }
            return createRippleAnimator(dragView, dragItemInfo, rippleScene)
        }
    }

    /**
     * True on a two-panel layout or a tablet. False when no launcher activity has been created.
     */
    fun isLargeScreen(): Boolean = Launcher.ACTIVITY_TRACKER.createdActivity?.let {
        DisplayUtils.isTwoPanelEnabled(it) || AppFeatureUtils.isTablet()
    } == true

    /**
     * Checks only rippleAnimator. A ripple that is built but not started counts as not animating,
     * so the busy checks elsewhere block only once a ripple has started.
     */
    @JvmStatic
    fun isAnimating(): Boolean = rippleAnimator?.isRunning == true

    /**
     * Ends the current ripple at once: the center first, then the nearby set, then the deferred
     * pinch-recover actions. end() jumps each running animator to its final values and fires its
     * end listeners before returning, so views reach their end scale before those actions run.
     */
    @JvmStatic
    fun endIfPlaying() {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "endIfPlaying callers=" + Debug.getCallers(10))
        }
        centerAnimator?.let {
            if (it.isRunning) {
                LogUtils.d(TAG, "end center animator")
                it.end()
            }
        }
        rippleAnimator?.let {
            if (it.isRunning) {
                LogUtils.d(TAG, "end nearby animator")
                it.end()
            }
        }
        // Runs even when nothing was playing, so queued actions never wait for a ripple that has
        // already finished.
        runPendingPinchRecoverActions()
    }

    /**
     * Ends only the animator recorded for this view and leaves the rest of the ripple running. A
     * null or unknown view does nothing.
     */
    @JvmStatic
    fun endIfPlaying(view: View?) {
        val animator = viewAnimatorMap[view]
        if (animator != null && animator.isRunning) {
            LogUtils.d(TAG, "end view animator: view = ${view.info()}")
            animator.end()
        }
    }

    /**
     * Latest nearby animator built for the view, running or finished, or null.
     */
    @JvmStatic
    fun viewAnimator(view: View?): Animator? = viewAnimatorMap[view]

    internal fun removeViewAnimatorEntry(view: View?) {
        viewAnimatorMap.remove(view)
    }

    /**
     * Returns false when no ripple is running, telling the caller to recover now. Otherwise it
     * queues the action and returns true. In this object only endIfPlaying() drains the queue.
     */
    @JvmStatic
    fun deferPinchRecoverUntilRippleEnds(action: Runnable): Boolean {
        if (!isAnimating()) {
            return false
        }
        pendingPinchRecoverActions.add(action)
        return true
    }

    private fun runPendingPinchRecoverActions() {
        if (pendingPinchRecoverActions.isEmpty()) {
            return
        }
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity
        // In the all-apps state the queued actions are dropped, not run.
        if (launcher?.isInState(LauncherState.ALL_APPS) == true) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "runPendingPinchRecoverActions: skip in ALL_APPS")
            }
            pendingPinchRecoverActions.clear()
            return
        }
        // Copies the list before clearing and running it. An action that queues new work then does
        // not change the list being iterated, and that new work waits for the next drain.
        val actions = pendingPinchRecoverActions.toList()
        pendingPinchRecoverActions.clear()
        for (action in actions) {
            action.run()
        }
    }

    /**
     * True while this view's own animator is running. Also true while any ripple runs and the view
     * has an entry, whether from this ripple or an earlier one.
     */
    @JvmStatic
    fun shouldDeferNearbyRipplePinchSync(nearbyView: View?): Boolean {
        if (nearbyView == null) return false
        if (viewAnimatorMap[nearbyView]?.isRunning == true) {
            return true
        }
        return isAnimating() && viewAnimatorMap.containsKey(nearbyView)
    }

    /**
     * Page indicators follow the same rule as any nearby view.
     */
    @JvmStatic
    fun shouldDeferPageIndicatorPinchSync(pageIndicator: View?): Boolean =
        shouldDeferNearbyRipplePinchSync(pageIndicator)

    /**
     * After a clear-badge ripple, puts a page indicator back at the workspace's scale and pivot.
     * Other view types are ignored.
     */
    @JvmStatic
    fun restorePageIndicatorAfterClearBadgeRipple(pageIndicator: View) {
        if (pageIndicator !is OplusPageIndicator) {
            return
        }
        restoreNearbyViewScaleWithWorkspace(pageIndicator)
    }

    @JvmStatic
    fun restoreBottomSearchAfterClearBadgeRipple(bottomSearch: View) {
        if (bottomSearch !is BottomSearchBoxContainerView) {
            return
        }
        restoreNearbyViewScaleWithWorkspace(bottomSearch)
    }

    /**
     * Copies the workspace scale rather than resetting to 1, so a view rippled while the workspace
     * itself is scaled ends in step with it. Does nothing without a workspace.
     */
    @JvmStatic
    private fun restoreNearbyViewScaleWithWorkspace(nearbyView: View) {
        val workspace = Launcher.ACTIVITY_TRACKER.createdActivity?.workspace ?: return
        nearbyView.scaleX = workspace.scaleX
        nearbyView.scaleY = workspace.scaleY
        workspace.setPivotToScaleWithSelf(nearbyView)
    }

    /**
     * Forgets the widget or card waiting for a page transition, so onPageEndTransition has nothing
     * to ripple.
     */
    @JvmStatic
    fun clearWidgetCardViewInfoNeedRippling() {
        widgetOrCardViewNeedRippling = null
    }

    /**
     * Holds at most one widget or card waiting for its page to become visible. A later
     * widgetCardAddRippling call replaces it, and the weak reference lets the view be collected in
     * the meantime.
     */
    private var widgetOrCardViewNeedRippling: WeakReference<View>? = null

    /**
     * Consumes the waiting view once. The field is cleared before the ripple is posted, so later
     * transitions do nothing until a new view is stored. A collected view is skipped.
     */
    @JvmStatic
    fun onPageEndTransition() {
        val widgetOrCardView = widgetOrCardViewNeedRippling
        if (widgetOrCardView != null) {
            widgetOrCardViewNeedRippling = null
            widgetOrCardView.get()?.let { continueWidgetOrCardAddRippling(it) }
        }
    }

    /**
     * Discards the queued pinch-recover actions without running them.
     */
    @JvmStatic
    fun clearPendingPinchRecoverActions() {
        pendingPinchRecoverActions.clear()
    }

    /**
     * Starts an add ripple centred on a newly placed view whose tag is its ItemInfo. A missing
     * view or tag, an invalid scene or a running ripple makes this a no-op.
     */
    @JvmStatic
    fun installAddRippling(view: View?) {
        LogUtils.d(TAG, "installAddRippling() called")
        if (view == null) {
            LogUtils.w(TAG, "installAddRippling() return: view is null")
            return
        }
        val itemInfo = view.tag as? ItemInfo ?: run {
            LogUtils.w(
                TAG,
                "installAddRippling() return: itemInfo is null, view.tag = ${view.tag}}"
            )
            return
        }
        val rippleScene = ItemsRippleAnimatorScene.create(view, itemInfo, AnimParam.ItemAdd())
        if (rippleScene is ItemsRippleAnimatorScene.Invalid) {
            LogUtils.w("ItemsRippleAnimator", "installAddRippling() return: $rippleScene")
            return
        }
        // Null when a ripple is already running, so nothing starts.
        createRippleAnimator(view, itemInfo, rippleScene)?.start()
    }

    /**
     * Add ripple for a widget or card. If its page is visible now, the ripple is built on a later
     * pass of the view's message queue. Otherwise the view is parked for onPageEndTransition.
     */
    @JvmStatic
    fun widgetCardAddRippling(view: View?) {
        LogUtils.d(TAG, "widgetCardAddRippling() called")
        view ?: run {
            LogUtils.w(
                TAG,
                "widgetCardAddRippling() return: view is null"
            )
            return
        }
        // Checked here as well as in createRippleAnimator, so a busy ripple also keeps the view
        // from being parked.
        if (isAnimating()) {
            LogUtils.w(
                TAG,
                "widgetCardAddRippling() return: rippleAnimator is running"
            )
            return
        }
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity ?: run {
            LogUtils.w(
                TAG,
                "widgetCardAddRippling() return: launcher is null"
            )
            return
        }
        val workspace = launcher.workspace ?: run {
            LogUtils.w(
                TAG,
                "widgetOrCardAddRippling() return: workspace is null"
            )
            return
        }
        val itemInfo = view.tag as? ItemInfo ?: run {
            LogUtils.w(
                TAG,
                "widgetOrCardAddRippling() return: itemInfo is null, view.tag = ${view.tag}}"
            )
            return
        }
        // Compares the item's page index with the pages currently on screen.
        val insertScreenIndex = workspace.getPageIndexForScreenId(itemInfo.screenId)
        val visibleLaunchPage = workspace.visiblePageIndices
        if (visibleLaunchPage.contains(insertScreenIndex)) {
            // Scene creation is posted, so it reads the view's state after the current call
            // returns. The running-ripple check is repeated inside createRippleAnimator at that
            // point.
            view.post {
                val rippleScene =
                    ItemsRippleAnimatorScene.create(view, itemInfo, AnimParam.ItemAdd())
                if (rippleScene is ItemsRippleAnimatorScene.Invalid) {
                    LogUtils.w(TAG, "widgetCardAddRippling() return: $rippleScene")
                    return@post
                }
                createRippleAnimator(view, itemInfo, rippleScene)?.start()
            }
        } else {
            // The page is not visible yet, ripple once the page transition ends
            widgetOrCardViewNeedRippling = WeakReference(view)
        }
    }

    /**
     * Remove ripple: fades the view out and briefly shrinks its neighbours. It has the same no-op
     * cases as installAddRippling.
     */
    @JvmStatic
    fun removeRippling(view: View?) {
        LogUtils.d(TAG, "removeRippling() called")
        view ?: run {
            LogUtils.w(
                TAG,
                "removeRippling() return: view is null"
            )
            return
        }
        val itemInfo = view.tag as? ItemInfo ?: run {
            LogUtils.w(
                TAG,
                "removeRippling() return: itemInfo is null, view.tag = ${view.tag}}"
            )
            return
        }
        val rippleScene = ItemsRippleAnimatorScene.create(view, itemInfo, AnimParam.ItemRemove())
        if (rippleScene is ItemsRippleAnimatorScene.Invalid) {
            LogUtils.w(
                TAG,
                "removeRippling() return: $rippleScene"
            )
            return
        }
        val animator = createRippleAnimator(view, itemInfo, rippleScene)
        animator?.start()
    }

    /**
     * Same steps as removeRippling, for a view being uninstalled.
     */
    @JvmStatic
    fun uninstallRemoveRippling(view: View?) {
        LogUtils.d(TAG, "uninstallRemoveRippling() called")
        view ?: run {
            LogUtils.w(
                TAG,
                "uninstallRemoveRippling() return: view is null"
            )
            return
        }
        val itemInfo = view.tag as? ItemInfo ?: run {
            LogUtils.w(
                TAG,
                "uninstallRemoveRippling() return: itemInfo is null, view.tag = ${view.tag}}"
            )
            return
        }
        val rippleScene = ItemsRippleAnimatorScene.create(view, itemInfo, AnimParam.ItemRemove())
        if (rippleScene is ItemsRippleAnimatorScene.Invalid) {
            LogUtils.w(
                TAG,
                "installAddRippling() return: $rippleScene"
            )
            return
        }
        val animator = createRippleAnimator(view, itemInfo, rippleScene)
        animator?.start()
    }

    /**
     * Clear-badge ripple around a screen point instead of a view. The ring delay, scale durations,
     * scales A and B and the four Bezier control values are read from the clear-badge settings on
     * each call. onRippleEnd runs on every path: directly on each early return, otherwise from the
     * set's end listener.
     */
    @JvmStatic
    @JvmOverloads
    fun doClearBadgeFocalRippling(
        focalScreenX: Int,
        focalScreenY: Int,
        waveActions: Map<View, Runnable>? = null,
        onRippleEnd: Runnable? = null
    ) {
        // Busy: the callback still runs so the caller is not left waiting.
        if (isAnimating()) {
            LogUtils.w(
                TAG,
                "doClearBadgeFocalRippling() skip: already animating"
            )
            onRippleEnd?.run()
            return
        }
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity ?: run {
            LogUtils.w(
                TAG,
                "doClearBadgeFocalRippling() return: launcher null"
            )
            onRippleEnd?.run()
            return
        }
        // Focal point as a screen-coordinate x, y pair for the scene.
        val iconCenterInScreen = intArrayOf(focalScreenX, focalScreenY)
        val ringLevelDelayMs =
            FingerClearBadgeSettingsUtils.getClearBadgeRippleRingLevelDelayMs(launcher)
        val rippleScaleDurations =
            FingerClearBadgeSettingsUtils.getClearBadgeRippleScaleDurationsMs(launcher)
        // Only the first value of this pair is used, as scale A.
        val scaleA = FingerClearBadgeSettingsUtils.getClearBadgeRippleScaleAc(launcher).first
        val scaleB = FingerClearBadgeSettingsUtils.getClearBadgeRippleScaleB(launcher)
        val bezierPoints =
            FingerClearBadgeSettingsUtils.getClearBadgeRippleBezierControlPoints(launcher)
        // The default ring count of 5 bounds how many rings ripple.
        val rippleScene = ItemsRippleAnimatorScene.createDesktopClearBadgeFocal(
            launcher,
            iconCenterInScreen,
            AnimParam.ItemDragClearBadge()
        )
        if (rippleScene is ItemsRippleAnimatorScene.Invalid) {
            LogUtils.w(
                TAG,
                "doClearBadgeFocalRippling() return: $rippleScene"
            )
            onRippleEnd?.run()
            return
        }
        // waveActions maps a view to work that runs when that view's scale-out phase ends. Views
        // missing from the map get none.
        val animatorSet = createClearBadgeNearbyAnimatorSet(
            rippleScene,
            waveActions,
            rippleScaleDurations,
            scaleA,
            scaleB,
            bezierPoints,
            ringLevelDelayMs
        )
        if (animatorSet == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "doClearBadgeFocalRippling() return: no nearby animator"
                )
            }
            onRippleEnd?.run()
            return
        }
        // onAnimationEnd also fires after a cancel or end(), so endIfPlaying() still delivers the
        // callback.
        if (onRippleEnd != null) {
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onRippleEnd.run()
                }
            })
        }
        animatorSet.start()
    }

    /**
     * Ripples only the neighbours of view, with no center animation and no change to
     * centerAnimator. It uses a drag scale end of 1 to 1 and no delay.
     */
    @JvmStatic
    fun doNearbyRippling(view: View?, dragView: OplusDragView?) {
        LogUtils.d(TAG, "doNearbyRippling() called")
        view ?: run {
            LogUtils.w(
                TAG,
                "doNearbyRippling() return: view is null"
            )
            return
        }
        // The light ripple mode skips nearby ripples entirely.
        if (AppFeatureUtils.lightItemsRippling) {
            LogUtils.d(
                TAG,
                "doNearbyRippling() return: level B or light OS"
            )
            return
        }
        if (isAnimating()) {
            LogUtils.w(
                TAG,
                "doNearbyRippling() skip: ItemsRippleAnimator is running"
            )
            return
        }
        val itemInfo = view.tag as? ItemInfo ?: run {
            LogUtils.w(
                TAG,
                "doNearbyRippling() return: itemInfo is null, view.tag = ${view.tag}}"
            )
            return
        }
        val rippleScene = ItemsRippleAnimatorScene.create(
            view,
            itemInfo,
            AnimParam.ItemDrag(1f to 1f, 0L)
        )
        // When a drag view is given, its current center becomes the ripple origin in place of the
        // scene's own.
        if (dragView != null) {
            rippleScene.centerLocation = with(ItemsRippleAnimatorScene) { dragView.centerLocation() }
        }
        if (rippleScene is ItemsRippleAnimatorScene.Invalid) {
            LogUtils.w(
                TAG,
                "doNearbyRippling() return: $rippleScene"
            )
            return
        }
        LogUtils.d(
            TAG,
            "doNearbyRippling() called with: \n  view = ${view.info()}\n  itemInfo = ${itemInfo.info()}\n  rippleScene = $rippleScene"
        )
        // The set was already stored in rippleAnimator when it was built. Starting it makes
        // isAnimating() true and blocks other ripples until it ends.
        createNearbyViewAnimatorSet(rippleScene)?.start()
    }

    /**
     * Deferred half of widgetCardAddRippling, for a view whose page has now become visible. The
     * page check is not repeated.
     */
    @JvmStatic
    private fun continueWidgetOrCardAddRippling(view: View) {
        LogUtils.d(TAG, "continueWidgetOrCardAddRippling() called")
        (view.tag as? ItemInfo)?.let { itemInfo ->
            view.post {
                val rippleScene =
                    ItemsRippleAnimatorScene.create(view, itemInfo, AnimParam.ItemAdd())
                if (rippleScene is ItemsRippleAnimatorScene.Invalid) {
                    LogUtils.w(TAG, "continueWidgetOrCardAddRippling() return: $rippleScene")
                    return@post
                }
                createRippleAnimator(view, itemInfo, rippleScene)?.start()
            }
        } ?: run {
            LogUtils.w(
                TAG,
                "continueWidgetOrCardAddRippling() return: itemInfo is null, view.tag = ${view.tag}}"
            )
        }
    }

    /**
     * Pairs the center animator with the nearby set, records them, and returns the center animator
     * for the caller to start; starting it also starts the nearby set through its start listener.
     * Returns null without building anything while a ripple runs.
     */
    private fun createRippleAnimator(
        view: View, itemInfo: ItemInfo, rippleScene: ItemsRippleAnimatorScene
    ): Animator? {
        LogUtils.d(
            TAG,
            "createRippleAnimator() called with: \n  view = ${view.info()}\n  itemInfo = ${itemInfo.info()}\n  rippleScene = $rippleScene"
        )
        if (isAnimating()) {
            LogUtils.w(
                TAG,
                "createRippleAnimator() skip: ItemsRippleAnimator is running"
            )
            return null
        }
        val animatorSet = createCenterAnimator(view, rippleScene.animParam)
        // In light mode, or when no neighbours are found, only the center animates.
        val nearbyAnimatorSet = if (AppFeatureUtils.lightItemsRippling) {
            null
        } else {
            createNearbyViewAnimatorSet(rippleScene)
        }
        // Without a nearby set, the center animator becomes rippleAnimator and gets the scene
        // listener. With one, createNearbyViewAnimatorSet has already stored the nearby set there.
        if (nearbyAnimatorSet == null) {
            rippleAnimator = animatorSet
            animatorSet.addListener(ItemsRippleAnimatorListener(rippleScene))
        } else {
            // The nearby ripple starts together with the center animation
            animatorSet.doOnStart { nearbyAnimatorSet.start() }
        }
        // Overwritten on every call, even if the animator is never started.
        centerAnimator = animatorSet
        return animatorSet
    }

    /**
     * Chooses the center animation by ripple kind. Each result carries a
     * CenterViewAnimatorListener for the view.
     */
    private fun createCenterAnimator(view: View, animParam: AnimParam): Animator {
        val animator = when (animParam) {
            is AnimParam.ItemAdd -> {
                createCenterScaleAnimator(
                    view,
                    animParam.delay,
                    animParam.centerScaleMiddle,
                    animParam.centerScaleEnd
                )
            }

            is AnimParam.ItemDrag -> {
                createCenterScaleAnimator(
                    view,
                    animParam.delay,
                    animParam.centerScaleMiddle,
                    animParam.centerScaleEnd
                )
            }

            is AnimParam.ItemRemove -> {
                // Fades from fully opaque to transparent over 400 ms; the view's scale is not
                // touched.
                ObjectAnimator.ofFloat(
                    view,
                    View.ALPHA,
                    AnimParam.ALPHA_1,
                    AnimParam.ALPHA_0
                ).apply {
                    duration = AnimParam.CENTER_REMOVE_ALPHA_DURATION
                    interpolator = COUIMoveEaseInterpolator()
                }
            }

            is AnimParam.ItemDragClearBadge -> {
                LogUtils.e(
                    TAG,
                    "createCenterAnimator: ItemDragClearBadge has no center animator"
                )
                // A zero-length animator from the current scale to itself, so the method still
                // returns an animator that changes nothing.
                ObjectAnimator.ofFloat(
                    view,
                    View.SCALE_X,
                    View.SCALE_X.get(view),
                    View.SCALE_X.get(view)
                ).apply {
                    duration = 0L
                }
            }
        }
        animator.addListener(CenterViewAnimatorListener(view))
        return animator
    }

    /**
     * Center scale: out to the middle scale and back to endScale, using the phase durations from
     * the parameter and no scale-out callback.
     */
    private fun createCenterScaleAnimator(
        view: View,
        delay: Long,
        scaleMiddleParam: AnimParam.ScaleMiddleParam,
        endScale: Pair<Float, Float>
    ): Animator = createScaleAnimator(
        view,
        delay,
        scaleMiddleParam.scale,
        endScale,
        scaleMiddleParam.duration,
        onScaleOutEnd = null
    )

    /**
     * Builds one scale animator per nearby view found by the scene, starting level by level, and
     * wraps them in a set that becomes rippleAnimator. Returns null for a clear-badge scene or
     * when no nearby view exists.
     */
    private fun createNearbyViewAnimatorSet(
        rippleScene: ItemsRippleAnimatorScene
    ): AnimatorSet? {
        if (rippleScene.animParam is AnimParam.ItemDragClearBadge) {
            LogUtils.w(
                TAG,
                "createNearbyViewAnimatorSet: ItemDragClearBadge must use doClearBadgeFocalRippling"
            )
            return null
        }
        // A view spanning cells on several levels appears only once. distinctBy keeps its first
        // and lowest level, so the view gets that level's delay and scale.
        val animList = mutableListOf<Animator>()
        // Each entry's position in iteration order becomes its level index. The key is logged as
        // the distance, and the value lists that level's cells.
        val nearByCoords = rippleScene.searchNearbyCells()
        printDebugInfo(nearByCoords, "nearByCoords =\n")
        // Each entry is one level of nearby cells; resolve them to views with level index and distance
        nearByCoords.entries.asSequence()
            .take(rippleScene.animParam.animLevel)
            .flatMapIndexed { levelIndex, entry ->
                entry.value.asSequence().map { cell -> Triple(cell, levelIndex, entry.key) }
            }
            .mapNotNull { (cell, levelIndex, distance) ->
                rippleScene.findViewByCell(cell)?.let { nearbyView -> nearbyView to (levelIndex to distance) }
            }
            .distinctBy { it.first }
            .forEach { (nearbyView, levelIndexAndTotal) ->
                val focalLevelIndex = levelIndexAndTotal.first
                val totalLevel = levelIndexAndTotal.second
                // Clamps to the last array index, so level index 6 reads entry 4.
                val indexMax = min(AnimParam.LEVEL_INDEX_MAX, focalLevelIndex)
                // Remove ripples use the shrink table. Other ripples use a grow table chosen by
                // screen size, by whether the scene is a desktop scene with inWorkSpace false, and
                // by the scene's isLargeCenter flag.
                val scaleMiddle =
                    when (rippleScene.animParam) {
                        is AnimParam.ItemRemove -> {
                            AnimParam.removeScaleParamSmall[indexMax]
                        }

                        else -> {
                            if (!isLargeScreen()) {
                                if (rippleScene.isLargeCenter) {
                                    AnimParam.addScaleParamSmallScreenLargeCenter
                                } else {
                                    AnimParam.addScaleParamSmallScreen
                                }
                            } else {
                                if (rippleScene is ItemsRippleAnimatorScene.InDesktop &&
                                    !rippleScene.inWorkSpace
                                ) {
                                    AnimParam.addScaleParamLargeScreenAndCenter
                                } else if (rippleScene.isLargeCenter) {
                                    AnimParam.addScaleParamLargeScreenAndCenter
                                } else {
                                    AnimParam.addScaleParamLargeScreen
                                }
                            }[indexMax]
                        }
                    }
                // The delay grows with the level index, not with the map key: index 2 starts at 60
                // ms.
                val delay = focalLevelIndex * AnimParam.EACH_LEVEL_START_DELAY
                // Example: on a small screen with a small center, level index 0 gives 1.1; beside
                // a large widget it is capped to 1.04.
                val scaleMiddleLevelLimit = AnimParam.getScaleMiddleLimit(
                    nearbyView,
                    scaleMiddle,
                    focalLevelIndex
                )
                printDebugInfo(
                    nearbyView,
                    "level=${focalLevelIndex + 1} distance=$totalLevel" +
                        " delay=$delay" +
                        " scaleMiddle = $scaleMiddleLevelLimit "
                )
                // Cancels any scale animation running on the folder background before the ripple
                // scales the view.
                if (nearbyView is FolderIcon) {
                    nearbyView.previewBackground?.cancelScaleAnimator()
                }
                if (nearbyView is ICreateFolderBaseView) {
                    nearbyView.folderBG?.cancelScaleAnimator()
                }
                // Nearby views always return to scale 1, using the default 250 ms out and 600 ms
                // back durations.
                createNearbyScaleAnimator(
                    nearbyView,
                    delay,
                    scaleMiddleLevelLimit,
                    onScaleOutEnd = null
                ).apply {
                    addListener(NearbyViewAnimatorListener(nearbyView, rippleScene))
                    // Recorded per view for endIfPlaying(view) and the pinch-sync checks.
                    viewAnimatorMap[nearbyView] = this
                    animList.add(this)
                }
            }
        // No view in any taken level, so rippleAnimator keeps its previous value.
        if (animList.isEmpty()) {
            LogUtils.d(
                TAG,
                "createNearbyViewAnimatorSet() return: no nearby view"
            )
            return null
        } else {
            val nearbyAnimSet = AnimatorSet()
            nearbyAnimSet.addListener(NearbyViewSetListener(rippleScene))
            nearbyAnimSet.playTogether(animList)
            // Stored before it starts, so isAnimating() becomes true as soon as the set runs.
            rippleAnimator = nearbyAnimSet
            invalidateResizeFrameItemView()
            return nearbyAnimSet
        }
    }

    /**
     * Clear-badge counterpart of createNearbyViewAnimatorSet. The peak scale follows a Bezier
     * curve from scale A at ring 0 towards scale B at the outermost ring, and ring delays use
     * ringLevelDelayMs. The scene's focal view, if it has one, takes ring 0, and each nearby level
     * moves one ring out. Returns null for a non-clear-badge scene or when nothing animates.
     */
    private fun createClearBadgeNearbyAnimatorSet(
        rippleScene: ItemsRippleAnimatorScene,
        waveActionMap: Map<View, Runnable>?,
        rippleScaleDurationsMs: Pair<Long, Long>,
        scaleA: Float,
        scaleB: Float,
        bezierPoints: FloatArray,
        ringLevelDelayMs: Long
    ): AnimatorSet? {
        val clearBadgeParam =
            rippleScene.animParam as? AnimParam.ItemDragClearBadge ?: return null
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "createClearBadgeNearbyAnimatorSet: ringCount=${clearBadgeParam.ringCount}")
        }
        val animList = mutableListOf<Animator>()
        val nearByCoords = rippleScene.searchNearbyCells()
        printDebugInfo(nearByCoords, "clearBadge nearByCoords =\n")
        // bezierPoints must hold at least four values. They are read as the control points x1, y1,
        // x2, y2 of a cubic curve from (0,0) to (1,1).
        val p1 = bezierPoints[0]
        val p2 = bezierPoints[1]
        val p3 = bezierPoints[2]
        val p4 = bezierPoints[3]
        val interpolator = PathInterpolator(p1, p2, p3, p4)
        // Ring 0 view supplied by the scene. When it is null, nearby levels start at ring 0.
        val focalIconView = rippleScene.focalClearBadgeFirstRingView()
        val emittedFocalView = focalIconView != null
        val ringCountRaw = clearBadgeParam.ringCount
        // ringCount is at least 1, so the division by it below is never by zero. ringCountRaw
        // still limits how many levels are taken, so a count of 0 takes none.
        val ringCount = if (ringCountRaw < 1) 1 else ringCountRaw
        // The focal view animates only when the configured count is at least 1. It gets no delay,
        // and its distance is logged as 0.
        if (emittedFocalView && clearBadgeParam.ringCount >= 1 && focalIconView != null) {
            val focalView = focalIconView
            addClearBadgeRingAnimator(
                ringCount,
                interpolator,
                scaleA,
                scaleB,
                ringLevelDelayMs,
                p1,
                p2,
                p3,
                p4,
                waveActionMap,
                rippleScaleDurationsMs,
                animList,
                rippleScene,
                focalView,
                ringIndex = 0,
                totalRingCount = 0
            )
        }
        // When the focal view already took ring 0, nearby rings start one ring later
        val nearbyRings = nearByCoords.entries.asSequence()
            .take(ringCountRaw)
            .flatMapIndexed { index, entry ->
                val ringIndex = if (emittedFocalView) index + 1 else index
                entry.value.asSequence().map { cell -> Triple(cell, ringIndex, entry.key) }
            }
            .mapNotNull { (cell, ringIndex, distance) ->
                rippleScene.findViewByCell(cell)?.let { nearbyView -> Triple(nearbyView, ringIndex, distance) }
            }
            .distinctBy { it.first }
            .toList()
        // Highest ring index found, or -1 when there is none; used only in the log line.
        val maxRingIndex = nearbyRings.maxOfOrNull { it.second } ?: -1
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "createClearBadgeNearbyAnimatorSet: ringCount=${clearBadgeParam.ringCount}" +
                    " nearbyTakeCount=$ringCountRaw totalRingCount=$ringCount maxRingIndex=$maxRingIndex"
            )
        }
        // Each nearby view gets its ring's delay and scale. The third value is the map key, logged
        // as the distance.
        nearbyRings.forEach { (nearbyView, ringIndex, totalRingCount) ->
            addClearBadgeRingAnimator(
                ringCount,
                interpolator,
                scaleA,
                scaleB,
                ringLevelDelayMs,
                p1,
                p2,
                p3,
                p4,
                waveActionMap,
                rippleScaleDurationsMs,
                animList,
                rippleScene,
                nearbyView,
                ringIndex,
                totalRingCount
            )
        }
        if (animList.isEmpty()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "createClearBadgeNearbyAnimatorSet() return: no nearby view"
                )
            }
            return null
        }
        // doClearBadgeFocalRippling listens for this set's end to run onRippleEnd.
        val nearbyAnimSet = AnimatorSet()
        nearbyAnimSet.addListener(ClearBadgeSetListener(rippleScene))
        nearbyAnimSet.playTogether(animList)
        rippleAnimator = nearbyAnimSet
        invalidateResizeFrameItemView()
        return nearbyAnimSet
    }

    /**
     * Adds one view's out-and-back scale animator to animList and records it in viewAnimatorMap.
     * Example with ringCount 5, A = 1.1, B = 1.02 and a 40 ms ring delay: ring 0 gives input 0,
     * fraction 0, scale 1.1 and delay 0; ring 5 gives input 1, fraction 1, scale 1.02 and delay
     * 200 ms. Rings in between follow the curve.
     */
    private fun addClearBadgeRingAnimator(
        ringCount: Int,
        interpolator: PathInterpolator,
        scaleA: Float,
        scaleB: Float,
        ringLevelDelayMs: Long,
        p1: Float,
        p2: Float,
        p3: Float,
        p4: Float,
        waveActionMap: Map<View, Runnable>?,
        rippleScaleDurationsMs: Pair<Long, Long>,
        animList: MutableList<Animator>,
        rippleScene: ItemsRippleAnimatorScene,
        nearbyView: View,
        ringIndex: Int,
        totalRingCount: Int
    ) {
        // Ring position as a fraction of ringCount. With a focal view, the outermost nearby ring
        // index equals ringCount, giving 1.
        val input = ringIndex.toFloat() / ringCount
        val fraction = interpolator.getInterpolation(input)
        // Interpolates from scale A at the focal ring towards scale B at the outer ring
        val raw = scaleA + (scaleB - scaleA) * fraction
        // Never below scale B. If A is below B, every ring ends up at B, and any curve overshoot
        // past B is cut off.
        val scaleMiddle = raw.coerceAtLeast(scaleB)
        // Ring 0 starts at once; ring n waits n × ringLevelDelayMs.
        val delay = ringIndex * ringLevelDelayMs
        // The same caps as the normal ripple apply, keyed by ring index, so a search box at ring 0
        // is held to 1.04.
        val scaleMiddleLevelLimit = AnimParam.getScaleMiddleLimit(
            nearbyView,
            scaleMiddle,
            ringIndex
        )
        printDebugInfo(
            nearbyView,
            "clearBadge ring=$ringIndex distance=$totalRingCount" +
                " delay=$delay" +
                " scaleMiddle=$scaleMiddleLevelLimit" +
                " (A=$scaleA bezier=($p1,$p2,$p3,$p4) input=$input fraction=$fraction raw=$raw)"
        )
        if (nearbyView is FolderIcon) {
            nearbyView.previewBackground?.cancelScaleAnimator()
        }
        if (nearbyView is ICreateFolderBaseView) {
            nearbyView.folderBG?.cancelScaleAnimator()
        }
        // The wave action for this view, if any, runs when its scale-out phase ends. The durations
        // from settings replace the default 250/600 ms.
        createNearbyScaleAnimator(
            nearbyView,
            delay,
            scaleMiddleLevelLimit,
            waveActionMap?.get(nearbyView),
            rippleScaleDurationsMs
        ).apply {
            addListener(NearbyViewAnimatorListener(nearbyView, rippleScene))
            viewAnimatorMap[nearbyView] = this
            animList.add(this)
        }
    }

    /**
     * Nearby views always settle at scale 1. Durations default to 250 ms out and 600 ms back
     * unless overridden.
     */
    private fun createNearbyScaleAnimator(
        nearbyView: View,
        delay: Long,
        scaleMiddle: Pair<Float, Float>,
        onScaleOutEnd: Runnable? = null,
        scaleDurationsOverrideMs: Pair<Long, Long>? = null
    ): Animator {
        // The override pair gives out then back durations, in that order.
        val scaleDurations =
            scaleDurationsOverrideMs ?: (AnimParam.NEARBY_SCALE_OUT_DURATION to AnimParam.NEARBY_SCALE_BACK_DURATION)
        return createScaleAnimator(
            nearbyView,
            delay,
            scaleMiddle,
            AnimParam.SCALE_1 to AnimParam.SCALE_1,
            scaleDurations,
            onScaleOutEnd
        )
    }

    /**
     * Plays two phases in sequence after delay: from the view's current scale to scaleMiddle, then
     * from scaleMiddle to scaleEnd. Example for a nearby view at level index 2: 60 ms delay + 250
     * ms out + 600 ms back = 910 ms.
     */
    private fun createScaleAnimator(
        view: View,
        delay: Long,
        scaleMiddle: Pair<Float, Float>,
        scaleEnd: Pair<Float, Float>,
        duration: Pair<Long, Long>,
        onScaleOutEnd: Runnable?
    ): AnimatorSet {
        // Start values are read now, not when the delayed animation begins, so any scale change
        // made during the delay is replaced by the captured value.
        val scaleOutAnimator = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, view.scaleX, scaleMiddle.first),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, view.scaleY, scaleMiddle.second)
        ).apply {
            this.duration = duration.first
            interpolator =
                if (isLargeScreen()) AnimParam.scaleOutInterpolatorLarge else AnimParam.scaleOutInterpolator
            // The callback runs when the scale-out phase ends, which also happens after a cancel
            // or end().
            if (onScaleOutEnd != null) {
                doOnEnd { onScaleOutEnd.run() }
            }
        }
        // Starts explicitly at scaleMiddle, so the back phase does not depend on where the out
        // phase stopped.
        val scaleBackAnimator = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, scaleMiddle.first, scaleEnd.first),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleMiddle.second, scaleEnd.second)
        ).apply {
            this.duration = duration.second
            interpolator =
                if (isLargeScreen()) AnimParam.scaleBackInterpolatorLarge else AnimParam.scaleBackInterpolator
        }
        // The delay is set on the set, so both phases shift together.
        return AnimatorSet().apply {
            this.startDelay = delay
            playSequentially(scaleOutAnimator, scaleBackAnimator)
        }
    }

    /**
     * DEBUG is a constant true, so this always logs at debug level.
     */
    private fun printDebugInfo(obj: Any?, desc: String = "") {
        if (DEBUG) {
            LogUtils.d(TAG, desc + obj.info())
        }
    }

    /**
     * Builds compact log text. Views show class, size and item info; lists join item titles with
     * spaces; maps print one line per list-valued entry; anything else uses toString().
     */
    private fun Any?.info(): String {
        return when (this) {
            null -> "null"
            is ItemsRippleAnimator -> ""
            is View -> {
                // Width and height are the laid-out size, 0 before layout.
                val viewType = this::class.java.simpleName
                val w = this.width
                val h = this.height
                val itemInfoStr = (this.tag as? ItemInfo)?.info()
                "$viewType w=$w h=$h $itemInfoStr"
            }

            is ItemInfo -> {
                toString()
            }

            is List<*> -> {
                // Each element is followed by a space, so the text ends with one.
                val out = StringBuilder()
                this.forEach {
                    when (it) {
                        is ItemInfo -> {
                            out.append(it.title)
                        }

                        is BaseAllAppsAdapter.AdapterItem -> {
                            // Adapter rows print their item's title, or NoTitle when there is no
                            // item.
                            out.append(it.itemInfo?.title ?: "NoTitle")
                        }

                        else -> {
                            out.append(it.info())
                        }
                    }
                    out.append(' ')
                }
                out.toString()
            }

            is Array<*> -> {
                this.contentToString()
            }

            is IntArray -> {
                this.contentToString()
            }

            is Map<*, *> -> {
                // Entries whose value is not a List are skipped, but they still advance the level
                // number.
                val out = StringBuilder()
                this.entries.forEachIndexed { index, entry ->
                    val key = entry.key
                    val value = entry.value
                    if (value is List<*>) {
                        out.append("level(").append(index + 1).append(")$key: ")
                            .append(value.info())
                            .append('\n')
                    }
                }
                when {
                    // With no list entries, falls back to the map's own toString(); otherwise
                    // drops the trailing newline.
                    out.isEmpty() -> out.append(this.toString())
                    out.last() == '\n' -> out.deleteCharAt(out.lastIndex)
                }
                out.toString()
            }

            else -> this.toString()
        }
    }
}
